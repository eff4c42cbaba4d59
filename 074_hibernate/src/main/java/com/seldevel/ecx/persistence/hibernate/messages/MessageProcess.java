/*
 * Resolves message keys through an injected Spring MessageSource in the US locale, writes the text
 * to SLF4J at a numerically chosen level, and returns that text.
 */
package com.seldevel.ecx.persistence.hibernate.messages;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class MessageProcess {
	@Autowired
	private MessageSource messageResource;
	/**
	 * No setter changes this, so every lookup uses the US locale.
	 */
	private Locale defaultLocale = Locale.US;
	private static final Logger logger = LoggerFactory.getLogger(MessageProcess.class);
	
	public final String log(int logLevel, String messageId, Object... args) {
		// Lookup runs before logging, so an unknown key throws here and nothing is logged.
		String message = this.messageResource.getMessage(messageId,args,defaultLocale);
		logMessage(logLevel,message);
		return message;
	}
	
	public final void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	private void logMessage(int logLevel, String message) {
         // Levels 1 to 5 map to trace, debug, info, warn and error.
         switch(logLevel){
          case 1: logger.trace(message);
        	      break;
          case 2: logger.debug(message);
        	      break;
          case 3: logger.info(message);
        	      break;
          case 4: logger.warn(message);
        	      break;
          case 5: logger.error(message);
        	      break;
          // Any other level, such as 0 or 6, still logs the text at warn with a prefix.
          default: logger.warn("Wrong logging level with message:" + message) ;
         } 
	}
}
