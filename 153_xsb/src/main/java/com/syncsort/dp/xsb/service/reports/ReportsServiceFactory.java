package com.syncsort.dp.xsb.service.reports;

import org.springframework.beans.factory.annotation.Autowired;

/** Hands out the report engine's service (a bean of type ReportsService). */
public class ReportsServiceFactory {

	@Autowired
	private ReportsService reportsService;

	public Object getService() {
		return reportsService;
	}
}
