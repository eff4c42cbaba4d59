package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.api.vadp.controller.VadpController;
import com.seldevel.ecx.vadp.common.domain.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Converts domain Tasks into TasksResource. Null tasks, tasks lists and disk lists become empty
 * objects or empty lists, while null links become null.
 */
public class TasksResourceAssembler {

    /**
     * Converts tasks to a tasks resource.
     *
     * @param tasks
     * @return tasks resource, left empty if the tasks are {@code null}.
     */
    public TasksResource toResource(Tasks tasks) {

        final TasksResource resource = new TasksResource();
        if (tasks != null) {
            resource.setLinks(toResource(tasks.getLinks()));
            resource.setRunningTasks(toTasksResource(tasks.getRunningTasks()));
            resource.setCount(tasks.getCount());
        }
        return resource;
    }

    /**
     * Converts a links objects from the domain to a links resource.
     *
     * @param links to convert
     * @return links resource or {@code null} of the provided links were {@code null}
     */
    private static TasksResource.LinksResource toResource(Tasks.Links links) {

        if (links == null) {
            return null;
        }

        final TasksResource.LinksResource resource = new TasksResource.LinksResource();
        resource.setSelf(toLink(links.getSelf()));
        resource.setUp(toLink(links.getUp()));

        return resource;
    }

    /**
     * Converts a link object from the domain to a spring link object.
     *
     * @param link to convert
     * @return Spring HATEOAS {@link Link} or {@code null} of the provided link was {@code null}
     */
    private static Link toLink(com.seldevel.ecx.vadp.common.domain.Link link) {

        if (link == null) {
            return null;
        }

        final String href = link.getHref();
        final String rel = link.getRel();

        return Link.of(href, rel);
    }

    private static List<TasksResource.TaskResource> toTasksResource(List<Tasks.Task> runningTasks) {

        // A null list becomes an empty mutable list. Order is kept, and a null element becomes an
        // empty TaskResource.
        if (runningTasks != null) {
            return runningTasks.stream().map(TasksResourceAssembler::toTaskResource).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    private static TasksResource.TaskResource toTaskResource(Tasks.Task task) {

        final TasksResource.TaskResource resource = new TasksResource.TaskResource();
        if (task != null) {
            // The task itself is passed in so the link builder can read its job session id.
            resource.setLinks(toTaskLinkResource(task, task.getLinks()));
            resource.setDisks(toDisksResource(task.getDisks()));
            resource.setJobSessionId(task.getJobSessionId());
            resource.setServer(task.getServer());
            resource.setVmName(task.getVmName());
        }

        return resource;
    }

    private static TasksResource.TaskResource.LinksResource toTaskLinkResource(Tasks.Task task, Tasks.Links links) {

        // Without domain links, no jobsession link is built either.
        if (null == links)
            return null;

        final TasksResource.TaskResource.LinksResource resource = new TasksResource.TaskResource.LinksResource();
        resource.setSelf(toLink(links.getSelf()));
        resource.setUp(toLink(links.getUp()));

        // Link to the task's job session, built on the controller's base URI
        UriComponentsBuilder builder = WebMvcLinkBuilder.linkTo(VadpController.class).toUriComponentsBuilder();
        // replacePath discards the controller's own path and keeps scheme, host and port. For
        // example, session 42 gives a URL ending in /api/endeavour/jobsession/42.
        String jobSessionUrl = builder.replacePath("/api/endeavour/jobsession/" + task.getJobSessionId())
                .build().encode().toUriString();
        // The rel is fixed as "related", unlike self and up, which are copied from the domain.
        Link link = Link.of(jobSessionUrl, "related");
        if (task.getJobSessionId() != null)
            resource.setJobsession(link);

        return resource;
    }

    private static List<TasksResource.TaskResource.DiskResource> toDisksResource(List<Tasks.Task.Disk> disks) {

        if (disks != null) {
            return disks.stream().map(TasksResourceAssembler::toDiskResource).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    private static TasksResource.TaskResource.DiskResource toDiskResource(Tasks.Task.Disk disk) {

        // For a null disk, the fields keep their defaults: null strings and 0 byte counts.
        final TasksResource.TaskResource.DiskResource resource = new TasksResource.TaskResource.DiskResource();
        if (disk != null) {
            resource.setChangedBytes(disk.getChangedBytes());
            resource.setLabel(disk.getLabel());
            resource.setSnapshotPath(disk.getSnapshotPath());
            resource.setSourcePath(disk.getSourcePath());
            resource.setTotalBytes(disk.getTotalBytes());
        }

        return resource;
    }

}
