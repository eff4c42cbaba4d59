/*
 * JSON model of running tasks, filled by TasksResourceAssembler. It holds a top-level links block,
 * a list of TaskResource entries, and a count. Each TaskResource has its own links, job session
 * id, server, VM name and DiskResource list. The NON_NULL setting drops null top-level properties,
 * so links is left out of the JSON when the domain tasks had none.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TasksResource {

    /**
     * Top-level links. The assembler leaves self or up null when the matching domain link is
     * missing.
     */
    public static class LinksResource {

        private Link self;
        private Link up;

        public Link getSelf()
        {
            return self;
        }

        public void setSelf(Link self)
        {
            this.self = self;
        }


        public Link getUp() {

            return up;
        }

        public void setUp(Link up) {

            this.up = up;
        }

    }

    /**
     * One running task. The assembler fills it from a domain task, or leaves every field at its
     * default when that task is null.
     */
    public static class TaskResource {

        /**
         * Carries the same self and up as the top-level links, plus jobsession. The assembler sets
         * jobsession only when the task has a job session id, pointing it at
         * /api/endeavour/jobsession/<id> with rel related.
         */
        public static class LinksResource {

            private Link self;
            private Link up;
            private Link jobsession;

            public Link getSelf() {
                return self;
            }

            public void setSelf(Link self) {
                this.self = self;
            }


            public Link getUp() {
                return up;
            }

            public void setUp(Link up) {
                this.up = up;
            }

            public Link getJobsession() {
                return jobsession;
            }

            public void setJobsession(Link jobsession) {
                this.jobsession = jobsession;
            }

        }

        /**
         * Per-disk paths and sizes. The byte counts are primitives, so they read 0 rather than
         * null when unset or when the domain disk was null.
         */
        public static class DiskResource {

            private String label;
            private String sourcePath;
            private String snapshotPath;
            private long totalBytes;
            private long changedBytes;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getSourcePath() {
                return sourcePath;
            }

            public void setSourcePath(String sourcePath) {
                this.sourcePath = sourcePath;
            }

            public String getSnapshotPath() {
                return snapshotPath;
            }

            public void setSnapshotPath(String snapshotPath) {
                this.snapshotPath = snapshotPath;
            }

            public long getTotalBytes() {
                return totalBytes;
            }

            public void setTotalBytes(long totalBytes) {
                this.totalBytes = totalBytes;
            }

            public long getChangedBytes() {
                return changedBytes;
            }

            public void setChangedBytes(long changedBytes) {
                this.changedBytes = changedBytes;
            }

        }

        private LinksResource links;
        /**
         * A boxed Long lets a task without a job session carry null, which the assembler checks
         * before adding the jobsession link.
         */
        private Long jobSessionId;
        private String server;
        private String vmName;
        /**
         * Starts as an empty list, so the JSON shows [] when the list is never replaced. setDisks
         * accepts null without any check.
         */
        private List<DiskResource> disks = new ArrayList<>();

        public LinksResource getLinks() {
            return links;
        }

        public void setLinks(LinksResource links) {
            this.links = links;
        }

        public Long getJobSessionId() {
            return jobSessionId;
        }

        public void setJobSessionId(Long jobSessionId) {
            this.jobSessionId = jobSessionId;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getVmName() {
            return vmName;
        }

        public void setVmName(String vmName) {
            this.vmName = vmName;
        }

        public List<DiskResource> getDisks() {
            return disks;
        }

        public void setDisks(List<DiskResource> disks) {
            this.disks = disks;
        }
    }

    private LinksResource links;
    /**
     * Starts empty for the same reason as disks. The assembler always replaces it with a non-null
     * list, which is empty when the domain list was null.
     */
    private List<TaskResource> runningTasks = new ArrayList<>();
    /**
     * Copied from the domain object rather than computed, and nothing here ties it to
     * runningTasks.size().
     */
    private int count;

    public LinksResource getLinks() {
        return links;
    }

    public void setLinks(LinksResource links) {
        this.links = links;
    }

    public List<TaskResource> getRunningTasks() {
        return runningTasks;
    }

    public void setRunningTasks(List<TaskResource> runningTasks) {
        this.runningTasks = runningTasks;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
