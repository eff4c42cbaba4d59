/*
 * Runs a one-time migration that creates associations for every user and records in the global
 * config that this has been done. It skips the migration when there is no global config, when the
 * flag is already set, or when the config comment is the test marker. Each user goes through
 * UserHelper with retries on a not-found error. The flag is saved only after every user has
 * succeeded.
 */
package com.seldevel.ecx.api.security.service;

import com.seldevel.ecx.api.security.controller.UserHelper;
import com.syncsort.dp.xsb.persistence.dao.ProductConfigDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SecurityResourcesUpgrader {
	private static final Logger logger = LoggerFactory.getLogger(SecurityResourcesUpgrader.class);

    @Autowired
    private ProductConfigDAO productConfigDAO;

    @Autowired
    private UserHelper userHelper;

    @Autowired
    private UserDAO userDAO;

    /** Maximum number of attempts */
    private static final int MAX_ATTEMPTS = 12;

    /**
     * Runs up to 12 attempts with a 10 s sleep after each failure but the last, so about 110 s of
     * waiting before the exception is rethrown. Only RestClientResourceNotFoundException is
     * retried; other exceptions propagate at once.
     */
    private void createAssociationsWithRetry(UserDTO user) throws InterruptedException {
        logger.info("Creating associations for user: " + user.getName());
        for(int i = 1; i <= MAX_ATTEMPTS; i++) {
            logger.info("    Attempt #" + i);
            try {
                userHelper.createUserAssociations(user);
                break;
            } catch (RestClientResourceNotFoundException e) {
                if(i == MAX_ATTEMPTS) {
                    logger.error("    Could not create associations after many attempts, giving up...");
                    throw e;
                }
                Thread.sleep(10 * 1000);
            }
        }
    }

	public void upgrade() throws InterruptedException {
        logger.info("Checking if associations need to be created for users...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
        if(globalConfig == null || globalConfig.userAssociationsCreated() ||
            (globalConfig.getComment() != null && globalConfig.getComment().equals("MOCKED_FOR_TEST"))) {
            logger.info("User associations are already created.");
        } else {
            logger.info("Creating user associations...");
            for(UserDTO user : userDAO.listAll()) {
                createAssociationsWithRetry(user);
            }

            // Reached only if no user threw, so after a failure the next run retries all users.
            globalConfig.setUserAssociationsCreated(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
	}
}
