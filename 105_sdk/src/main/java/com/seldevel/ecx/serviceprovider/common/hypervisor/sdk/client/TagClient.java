package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Tag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCategories;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCondensed;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCreateRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Tags;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagsCondensed;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Client with operations for working with tags.
 */
public class TagClient {

    /**
     * Every method reads the session ID from this connection at call time, so a refreshed session
     * is picked up without rebuilding the client.
     */
    private final Connection connection;

    public TagClient(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Get all tags for all VMs.
     *
     * @return List of {@link Tag}s.
     */
    public List<Tag> getTags() {
        // Lists tags for every VM. The response may span several pages. Each page arrives as a
        // Tags wrapper, and the wrappers are flattened into one list below.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tag()
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        final List<Tags> tagsList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, Tags.class);
        final List<Tag> tags = Pageable.collateLists(tagsList);
        return tags;
    }

    /**
     * Get all tags for a specific VM.
     *
     * @param vmId The VM ID for which to get tags.
     * @return List of {@link Tag}s.
     */
    public List<Tag> getTagsForVm(final String vmId) {
        // Same request shape as getTags, but the VM ID goes into the path, narrowing the result to
        // that VM's tags.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tag(vmId)
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        final List<Tags> tagsList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, Tags.class);
        final List<Tag> tags = Pageable.collateLists(tagsList);
        return tags;
    }

    /**
     * Get condensed tags for all VMs.
     *
     * @return List of {@link TagCondensed}s.
     */
    public List<TagCondensed> getCondensedTags() {
        // Unlike the other list calls, no page size is set here, so paging follows whatever
        // default the path builder or server applies.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tagCondensed()
                .toString();
        final List<TagsCondensed> tagsList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, TagsCondensed.class);
        final List<TagCondensed> tags = Pageable.collateLists(tagsList);
        return tags;
    }

    /**
     * Get all tag categories.
     *
     * @return List of {@link TagCategory}s
     */
    public List<TagCategory> getTagCategories() {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tagCategory()
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        final List<TagCategories> tagCategoriesList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, TagCategories.class);
        final List<TagCategory> tagCategories = Pageable.collateLists(tagCategoriesList);
        return tagCategories;
    }

    /**
     * Get all tag categories for a specific VM.
     *
     * @param vmId The VM ID.
     * @return List of {@link TagCategory}s.
     */
    public List<TagCategory> getTagCategoriesForVm(final String vmId) {
        // The VM ID in the path narrows the categories to that VM; results are still flattened
        // across pages.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tagCategory(vmId)
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        final List<TagCategories> tagCategoriesList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, TagCategories.class);
        final List<TagCategory> tagCategories = Pageable.collateLists(tagCategoriesList);
        return tagCategories;
    }

    /**
     * Create a Tag.
     *
     * @param vmId   The VM ID for which to assign the tag.
     * @param create Reference to {@link TagCreateRequest} object.
     * @return The tag that was created.
     */
    public Tag createTagForVm(final String vmId, final TagCreateRequest create) {
        // The VM ID is in the path; the category ID and name travel in the JSON body from the
        // TagCreateRequest.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tag(vmId)
                .toString();
        final Tag tag = this.connection.call(path).requestBody(create).executeWaitForTask(HttpMethod.POST, Tag.class);
        return tag;
    }

    /**
     * Delete a tag from a VM.
     *
     * @param vmId  The VM ID for which to remove the tag.
     * @param tagId The ID of the tag to remove.
     * @return The tag that was deleted.
     */
    public Tag deleteTagFromVm(final String vmId, final String tagId) {
        // Both IDs go into the path and no body is sent; the response is read as the removed Tag.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .tag(vmId, tagId)
                .toString();
        final Tag tag = this.connection.call(path).executeWaitForTask(HttpMethod.DELETE, Tag.class);
        return tag;
    }
}
