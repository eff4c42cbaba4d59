/*
 * Turns application templates from the template store into API resources carrying the template,
 * its RBAC path and its links. Reads, creates and updates all go through the store and end in
 * toResource(template, queryOptions), the single place a resource is assembled. The id-based read
 * also rewrites persistent URLs in the spec first. Store exceptions about existing or duplicate
 * names are rethrown as ApplicationTemplateNameAlreadyExistException, keeping the original as
 * cause.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.seldevel.ecx.api.spec.domain.ApplicationTemplate;
import com.seldevel.ecx.api.spec.domain.ApplicationTemplateRBAC;
import com.seldevel.ecx.api.spec.domain.ApplicationTemplateStore;
import com.seldevel.ecx.api.spec.exception.ApplicationTemplateNameAlreadyExistException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.PolicySpecUtility;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationTemplateResourceAssembler {

    @Autowired
    private ApplicationTemplateStore applicationTemplateStore;
    
    @Autowired
    private ApplicationTemplateRBAC applicationTemplateRBAC;
    
    /**
     * Construct an application template resource by id, replacing persistent URLs in its spec
     * 
     * @param applicationTemplateId
     * @return
     */
    public ApplicationTemplateResource toResource(String applicationTemplateId) {
        ApplicationTemplate applicationTemplate = applicationTemplateStore.read(applicationTemplateId);
        // Persistent URLs in the template's spec are replaced using the incoming URL resolved for
        // SpecController, before the resource is assembled.
        PolicySpecUtility.searchReplacePersistentURL(applicationTemplate.getSpec(),
                PolicySpecUtility.getIncomingURLFromController(SpecController.class));
        ApplicationTemplateResource resource = toResource(applicationTemplate);
        return resource;
    }
    
    /**
     * Create an application template
     * 
     * @param applicationTemplate
     * @return
     */
    public ApplicationTemplateResource createResource(ApplicationTemplate applicationTemplate) {
        ApplicationTemplateResource resource;
        try {
            // Create catches only XSBRecordAlreadyExistException, whereas update below catches
            // XSBDuplicateRecordException; other store failures pass through unchanged.
            ApplicationTemplate applicationTemplateAdded = applicationTemplateStore.create(applicationTemplate);
            resource = toResource(applicationTemplateAdded);
        } catch (XSBRecordAlreadyExistException e) {
            ApplicationTemplateNameAlreadyExistException ex = new ApplicationTemplateNameAlreadyExistException(e.getMessage(), e);
            throw ex;
        }

        return resource;
    }
    
    /**
     * Update an application template
     *
     * @param applicationTemplateId
     * @param applicationTemplate
     * @return
     */
    public ApplicationTemplateResource updateResource(String applicationTemplateId, ApplicationTemplate applicationTemplate) {
        try {
            // The store takes the template first and the id second, the reverse of this method's
            // parameters.
            ApplicationTemplate applicationTemplateUpdated = applicationTemplateStore.update(applicationTemplate, applicationTemplateId);
            return toResource(applicationTemplateUpdated);
        } catch (XSBDuplicateRecordException e) {
            ApplicationTemplateNameAlreadyExistException ex = new ApplicationTemplateNameAlreadyExistException(e.getMessage(), e);
            throw ex;
        }
    }

    /**
     * Delete an application template
     * @param applicationTemplateId
     */
    public void deleteResource(String applicationTemplateId) {
        applicationTemplateStore.delete(applicationTemplateId);
    }
    
    /**
     * Construct an application template resource
     * 
     * @param template
     * @return
     */
    public ApplicationTemplateResource toResource(ApplicationTemplate template) {
        // With null query options the "up" link points at the plain application collection,
        // without query parameters.
        return toResource(template, null);
    }

    /**
     * Construct an application template resource
     * 
     * @param template
     * @param queryOptions
     * @return
     */
    public ApplicationTemplateResource toResource(ApplicationTemplate template, BaseQueryOptions queryOptions) {
        ApplicationTemplateResource resource = new ApplicationTemplateResource();
        resource.setTemplate(template);
        String templateId = template.getId();
        // The RBAC path is looked up from the template id alone.
        resource.setRbacPath(applicationTemplateRBAC.getRbacPath(templateId));
        ApplicationTemplateResourceLinks links = new ApplicationTemplateResourceLinks();
        // Links are built fresh for each resource from the same id;
        // ApplicationTemplateResourceLinks decides the URL shapes.
        links.buildLinks(templateId, queryOptions);
        resource.setLinks(links);
        return resource;
    }
}
