/*
 * Exposes REST endpoints to list, read and delete storage pools of one registered array,
 * identified by emcvnxId. Each handler checks the registrar first (read for GETs, admin for
 * DELETE), then takes the array's client from the session. Reads go through resource assemblers,
 * and the delete goes straight to the client's provider.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.pool.PoolResource;
import com.seldevel.ecx.api.emcvnx.resource.pool.PoolResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.pool.PoolsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class EMCVNXPoolController {
	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	@Autowired
	private PoolResourceAssembler poolResourceAssembler;

	@Autowired
	private PoolsResourceAssembler poolsResourceAssembler;

	/**
	 * Unlike the LUN listing, there is no pool parameter. Filter, sort and embed are parsed
	 * separately, and they also remain inside requestParams.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/pool", produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getPools(@PathVariable String emcvnxId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		String resource = poolsResourceAssembler.toResource(emcvnxClient, emcvnxId, queryOptions);

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * The assembler fetches the pool itself from the client and poolId, so a bad id surfaces from
	 * inside the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/pool/{poolId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<PoolResource> getPool(@PathVariable String emcvnxId, @PathVariable String poolId) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		PoolResource poolResource = poolResourceAssembler.toResource(emcvnxClient, poolId, emcvnxId);

		return new ResponseEntity<PoolResource>(poolResource, HttpStatus.OK);
	}

	/**
	 * Replies 204 with no body once the provider returns; the admin check and client lookup run in
	 * the same order as in the other handlers.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/pool/{poolId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deletePool(@PathVariable String emcvnxId, @PathVariable String poolId,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient = emcvnxSession.getEMCVNXClient(emcvnxId);

		emcvnxClient.getEmcvnxProvider().deletePool(emcvnxClient, poolId);
	}
}
