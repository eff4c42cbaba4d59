package com.seldevel.ecx.api.script.resource;

import com.seldevel.ecx.api.script.controller.ScriptController;
import com.seldevel.ecx.api.script.domain.Script;
import com.seldevel.ecx.api.script.domain.ScriptRbac;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * A <i>resource assembler</i> to convert a simple array of <i>Script</i> domain
 * objects into <i>ScriptResource</i> as a {@link ScriptsResource}.
 * <p>
 * A passed in simple array of <i>Script</i> objects may be subset of an actual
 * query it must be <i>filtered</i> before converting to <i>ScriptResource</i>
 * objects as {@link ScriptsResource}
 * 
 *
 */
public class ScriptsResourceAssembler {

	@Autowired
	private ScriptResourceAssembler scriptResourceAssembler;

	@Autowired
	private ScriptRbac rbac;

	/**
	 * Converts resources to a {@link ScriptsResource} instance.
	 * 
	 * @param request      an HttpServletRequest instance
	 * @param script       an array of <i>Script</i>
	 * @param queryOptions the <i>BaseQueryOptions</i> instance.
	 * @param filters      the <i>JsonFilters</i> instance.
	 * @return <i>ScriptsResource</i> an instance containing ScriptResource list.
	 */
	public ScriptsResource toResource(HttpServletRequest request, Script[] script, BaseQueryOptions queryOptions,
			JsonFilters filters) {

		// With no usable filters, the input array is passed through unchanged. Null entries then
		// reach scriptResourceAssembler.toResource, and are dropped only when filters are present.
		ScriptsResource response = new ScriptsResource();

		// filter scripts
		Script[] filteredScripts = filterScripts(script, filters);

		// convert Script to ScriptResource
		List<ScriptResource> scriptResourceList = new ArrayList<>();
		for (Script ps : filteredScripts) {

			ScriptResource sr = scriptResourceAssembler.toResource(request, ps);
			scriptResourceList.add(sr);
		}

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(ScriptController.class).withSelfRel();
		links.setSelf(self);

		// If the user has permission, include create link.
		if (rbac.hasPermission("script.create")) {
			Link create = WebMvcLinkBuilder.linkTo(ScriptController.class).withRel("create");
			links.setCreate(create);
		}

		response.setScripts(ResourceUtility.buildCollectionResource(
				scriptResourceList, links, queryOptions, ScriptController.class));

		return response;
	}

	/**
	 * Filters the received array of Script objects based on the JsonFilterWithOp.
	 * 
	 * @param script  the array of Script objects to filter.
	 * @param filters the JsonFilters instance.
	 * @return Array of Script objects after filtering.
	 */
	private Script[] filterScripts(Script[] script, JsonFilters filters) {

		// Filters are ANDed, so a script is kept only if no filter rejects it. For example, with
		// type EQUAL "a" and id IN ["1","2"], a script of type "a" with id "3" is dropped. Output
		// keeps the input order.
		List<Script> filteredScripts = new ArrayList<>(); // filtered list

		// No filters given, so nothing to filter.
		if (filters == null || filters.getFilters() == null || filters.getFilters().length <= 0) {
			return script;
		}

		for (Script s : script) {

			if (s == null) {
				continue;
			}

			boolean toAdd = true;

			JsonFilterWithOp[] appFilters = filters.getFilters();

			for (JsonFilterWithOp filter : appFilters) {

				if (filter == null || filter.getOp() == null) {
					continue;
				}

				// skip filter - invalid scenario
				if (!filter.getProperty().equals("id") && !filter.getProperty().equals("type")) {
					continue;
				}

				String propValue = null;

				if (filter.getProperty().equals("id")) {
					propValue = s.getId();
				} else if (filter.getProperty().equals("type")) {
					propValue = s.getType();
				}

				// Filter operator EQUAL. Only one value is expected.
				if (filter.getOp().equals(FilterOperator.EQUAL.toString())) {

					// A null id or type never matches EQUAL or IN, but always passes NOT_EQUAL and
					// NOT IN.
					if (propValue == null || !propValue.equals(filter.getValue())) {
						toAdd = false;
						break;
					}

				} else if (filter.getOp().equals(FilterOperator.NOT_EQUAL.toString())) {
					// Filter operator NOT_EQUAL. Only one value is expected
					if (propValue != null && propValue.equals(filter.getValue())) {
						toAdd = false;
						break;
					}
				} else {
					// An operator is defined but it may not be valid. So, check it.

					List<String> propValues = null;

					// An operator other than EQUAL or NOT_EQUAL counts only if it is IN or NOT IN
					// with a readable value list. Otherwise the filter has no effect.
					try {
						// check if the filter operator is IN/ NOT IN
						propValues = filter.getValueList();
					} catch (Exception e) {
						continue; // skip this filter item.
					}

					if (propValues == null) {
						continue;
					}

					// Filter operator = IN.
					if (filter.getOp().equals(FilterOperator.IN.toString())) {
						if (propValue == null || !propValues.contains(propValue)) {
							toAdd = false;
							break;
						}
					}
					// Filter operator = NOT IN.
					else if (filter.getOp().equals(FilterOperator.NOT_IN.toString())) {
						if (propValue != null && propValues.contains(propValue)) {
							toAdd = false;
							break;
						}
					}
				}
			}

			if (toAdd) {
				filteredScripts.add(s);
			}
		}

		return filteredScripts.toArray(new Script[0]);
	}
}
