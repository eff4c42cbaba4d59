/*
 * Static helpers for pre-flight network checks on a target host: whether it answers within ten
 * seconds, whether its name resolves, and whether a TCP connection to a port succeeds, each
 * signalling failure by throwing an XSBException or a more specific connection exception. Two
 * smaller helpers classify an identity link as user or key and pick the remote-management port for
 * an OS from preferences while filling in the socket test's description. The class holds no
 * mutable state, so the methods can be called in any order.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.TranslationKey;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionRefusedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionTimeoutException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.XSBUnknownHostException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConfigureUtil {
    
    private static final String ipv4Pattern =
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    private static final String ipv6Pattern =
            "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
    
    // Default ports, used when the preference value cannot be read
    private static final int Windows_port = 5985;
    private static final int Linux_port = 22;
    
    private static final Logger logger = LoggerFactory.getLogger(TestConfigureUtil.class);
    
    
    /**
     * Every failure ends as an XSBException whose message begins "Host is not routable": the
     * unreachable case is thrown inside the try, then caught and rewrapped by the general catch
     * along with resolution errors.
     */
    public static void checkIsRoutable(String host)
    {
        try {
            InetAddress address = InetAddress.getByName(host) ;
            // This call can block for about ten seconds on a host that does not answer.
            boolean reachable = address.isReachable(10000);
            
            if (false == reachable) {
                throw new XSBException("Host is not routable or server is not up");
            }
        }catch (Exception e) {
            throw new XSBException("Host is not routable " +e);
        }
    }
    
    public static void checkDnsResolvable(String fqdn) {
        if (fqdn != null ) {
            InetAddress iNetIpAddress = null;
            try {
                iNetIpAddress = InetAddress.getByName(fqdn);
                String hostAddress = iNetIpAddress.getHostAddress() != null ?
                        iNetIpAddress.getHostAddress() :
                        null;
                logger.info("Host name resolved to ip address :::: "+hostAddress);
                if (CommonUtil.isIPV4Address(hostAddress) && 
                        !hostAddress.equalsIgnoreCase("127.0.0.1")) {
                    logger.info("FQDN is resolvable");
                }
                
                logger.info("Host name not resolved to IPv4 addresss...now getting from guest network info ");
            } catch (UnknownHostException e) {
                logger.info("Problem in getting IP address from FQDN Name: " + fqdn + " reason "+e);
                throw new XSBUnknownHostException("Could not acquire IP address from FQDN "+e );
            }
            
        }
    }
   
    
    /**
     * Succeeds when a TCP connection to the port can be opened; the socket is closed at once and
     * close errors are ignored.
     */
    public static void checkCreateSocketTest(String ipv4Address, int portNo) throws XSBException, NoRouteToHostException
    {
        String msg = null;
        Socket socket = null;
        try {
            socket = new Socket(ipv4Address,portNo);
        } catch (UnknownHostException e) {
            msg = "Unexpected UnknownHostException encountered "+e;
            throw new XSBUnknownHostException(msg);
        } catch (NoRouteToHostException e) {
            throw e;
        } catch (IOException e) {
            msg = "Failed to create socket on IP address "+e;
            // Classification relies on the exception message text, so "Connection refused" maps to
            // ConnectionRefusedException and any unmatched message becomes a plain XSBException.
            if (e.getMessage().toLowerCase().contains("connection timed out")) {
                throw new ConnectionTimeoutException(msg);
            }else if (e.getMessage().toLowerCase().contains("connection refused")) {
                throw new ConnectionRefusedException(msg);
            }
            throw new XSBException(msg);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                
                try {
                    socket.close();
                } catch (IOException e1) {
                    
                }
                
            }
        }
    }
    
    /**
     * Returns true only when the link contains "identity/user/", so ".../identity/user/5" gives
     * true while key links, other links and null give false.
     */
    public static boolean isUserHref(String identityHref){
        boolean isUser=false;
        String userString="identity/user/";
        String keyString="identity/key/";
        
        if(identityHref==null)
            return false;
        
        if(identityHref.contains(userString)){
            isUser=true;
        }else if(identityHref.contains(keyString)){
            isUser=false;
        }
        
        return isUser;
        
        
    }
    /**
     * osType must be non-null; any value other than WINDOWS, in any letter case, is treated as
     * Linux. Besides returning the port, it sets the localized description on socketConnTest.
     */
    public static int getPortFromPreference(PreferenceService prefSvc, String osType, 
			TestResult socketConnTest, Translator translator, String locale) {
		
		int portNo;
	
		if (osType.equalsIgnoreCase("WINDOWS")) {
			 portNo = Windows_port;
			try {
				// A null value fails when unboxed and a non-Integer value fails the cast; both are
				// swallowed, leaving the default 5985.
				portNo = (Integer) prefSvc.getValue("pref.general.deploy.port.winrm");
			} catch (Exception e) {
			}
			socketConnTest.setDescription(translator.translateByLocale(
							TranslationKey.VIRTUAL_SOCKET_CONNTECTION_TEST_DESCRIPTION_WINDOWS, locale));

		} else {
			 portNo = Linux_port; 
			try {
				// Same fallback as for Windows: if the ssh preference cannot be read as an
				// Integer, 22 is returned.
				portNo = (Integer) prefSvc.getValue("pref.general.deploy.port.ssh");
			} catch (Exception e) {
			}
			socketConnTest.setDescription(translator.translateByLocale(
								TranslationKey.VIRTUAL_SOCKET_CONNTECTION_TEST_DESCRIPTION_LINUX, locale));


		}
		
		return portNo;

	}
}
