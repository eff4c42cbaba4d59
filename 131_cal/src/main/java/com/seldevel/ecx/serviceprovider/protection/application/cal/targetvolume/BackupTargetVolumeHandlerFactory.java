/*
 * Returns the Spring bean that handles a backup target type, looked up in the application context
 * captured at startup; "nfs", "lun" and "cifs" each map to their own handler class.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class BackupTargetVolumeHandlerFactory implements ApplicationContextAware {
    
    private ApplicationContext applicationContext;
    
    public BackupTargetVolumeHandlerFactory(){}
    
    /**
     * Matching is exact and case-sensitive; any other type returns null, and a null type throws
     * NullPointerException.
     */
    public BackupTargetVolumeHandler getBackupTargetVolumeHandler(
            String targetType) {

        BackupTargetVolumeHandler backupTargetVolumeHandler = null;
        if (targetType.equals("nfs")) {
            backupTargetVolumeHandler = applicationContext
                    .getBean(BackupTargetVolumeHandlerNfs.class);
        } else if (targetType.equals("lun")) {
            backupTargetVolumeHandler = applicationContext
                    .getBean(BackupTargetVolumeHandlerIScsi.class);
        } else if (targetType.equals("cifs")) {
            backupTargetVolumeHandler = applicationContext
                    .getBean(BackupTargetVolumeHandlerCifs.class);
        }
        return backupTargetVolumeHandler;
    }

    /**
     * Spring calls this before the factory is used, supplying the context that
     * getBackupTargetVolumeHandler queries.
     */
    @Override
    public void setApplicationContext(ApplicationContext context)
            throws BeansException {
        this.applicationContext = context;
        
    }
}
