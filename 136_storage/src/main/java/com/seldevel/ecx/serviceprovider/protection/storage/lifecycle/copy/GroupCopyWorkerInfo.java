package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

/**
     * This class will hold the request data for GROUP REPLICATION.
     */
    public class GroupCopyWorkerInfo {

        /**
         * Every field is assigned by the constructor and can still be replaced later through its
         * setter, so the object is not fixed once built.
         */
        private String policyName;

        private String subPolicyId;

        /**
         * A String here, while CopyCatalogBuilderInfo holds swfId as a Long.
         */
        private String swfId;

        private String partnerType;

        private String partnerId;

        /**
         * Stored as passed; nothing checks that the source and target servers are non-null or
         * differ.
         */
        private StorageServer sourceServer;

        private StorageServer targetServer;

        private TaskContext taskContext;

        /**
         * Held by reference, so status updates through it reach the same updater the caller passed
         * in.
         */
        private TaskStatusUpdater taskStatusUpdater;

        /**
         * The first five parameters are all Strings, so swapping two of them, for example
         * partnerType and partnerId, still compiles and is stored unnoticed.
         */
        public GroupCopyWorkerInfo(String policyName, String subPolicyId, String swfId, String partnerType,
                String partnerId, StorageServer sourceServer, StorageServer targetServer,
                TaskContext taskContext, TaskStatusUpdater taskStatusUpdater) {
            // Only invokes Object's constructor, the same as the implicit call.
            super();
            this.policyName = policyName;
            this.subPolicyId = subPolicyId;
            this.swfId = swfId;
            this.partnerType = partnerType;
            this.partnerId = partnerId;
            this.sourceServer = sourceServer;
            this.targetServer = targetServer;
            this.taskContext = taskContext;
            this.taskStatusUpdater = taskStatusUpdater;
        }



        /**
         * @return the partnerType
         */
        public String getPartnerType() {
            return partnerType;
        }


        /**
         * @param partnerType the partnerType to set
         */
        public void setPartnerType(String partnerType) {
            this.partnerType = partnerType;
        }


        /**
         * @return the partnerId
         */
        public String getPartnerId() {
            return partnerId;
        }


        /**
         * @param partnerId the partnerId to set
         */
        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }


        /**
         * @return the sourceServer
         */
        public StorageServer getSourceServer() {
            return sourceServer;
        }


        /**
         * @param sourceServer the sourceServer to set
         */
        public void setSourceServer(StorageServer sourceServer) {
            this.sourceServer = sourceServer;
        }


        /**
         * @return the targetServer
         */
        public StorageServer getTargetServer() {
            return targetServer;
        }


        /**
         * @param targetServer the targetServer to set
         */
        public void setTargetServer(StorageServer targetServer) {
            this.targetServer = targetServer;
        }


        /**
         * @return the policyName
         */
        public String getPolicyName() {
            return policyName;
        }

        /**
         * @param policyName the policyName to set
         */
        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        /**
         * @return the subPolicyId
         */
        public String getSubPolicyId() {
            return subPolicyId;
        }

        /**
         * @param subPolicyId the subPolicyId to set
         */
        public void setSubPolicyId(String subPolicyId) {
            this.subPolicyId = subPolicyId;
        }

        /**
         * @return the swfId
         */
        public String getSwfId() {
            return swfId;
        }

        /**
         * @param swfId the swfId to set
         */
        public void setSwfId(String swfId) {
            this.swfId = swfId;
        }

        /**
         * @return the taskContext
         */
        public TaskContext getTaskContext() {
            return taskContext;
        }

        /**
         * @param taskContext the taskContext to set
         */
        public void setTaskContext(TaskContext taskContext) {
            this.taskContext = taskContext;
        }
        
        /**
         * @return the taskStatusUpdater
         */
        public TaskStatusUpdater getTaskStatusUpdater() {
            return taskStatusUpdater;
        }

        
        /**
         * @param taskStatusUpdater the taskStatusUpdater to set
         */
        public void setTaskStatusUpdater(TaskStatusUpdater taskStatusUpdater) {
            this.taskStatusUpdater = taskStatusUpdater;
        }

    }
