/*
 * Bundles the paging settings PagedClient needs: page size, a fixed UTF-8 charset, the
 * continuation test and the formatter's texts. Formatter strings are converted to UTF-8 bytes on
 * every call.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download.paging;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class PaginationContext {

	private final Charset charset = StandardCharsets.UTF_8;
	private final int pageSize;
	private final ContinuationTester tester;
	private final PagedResultFormatter formatter;

	public PaginationContext(int pageSize, ContinuationTester tester, PagedResultFormatter formatter) {
		this.pageSize = pageSize;
		this.tester = tester;
		this.formatter = formatter;
	}

	public Charset charset() {
		return charset;
	}

	public int pageSize() {
		return pageSize;
	}

	public boolean hasData(String content) {
		return tester.hasData(content);
	}

	public byte[] beforeFirstEntry() {
		return format(formatter.beforeFirstEntry());
	}

	/**
	 * A null formatter string yields an empty array, so that part is simply left out of the
	 * output.
	 */
	private static byte[] format(String format) {
		return format == null ? new byte[0] : format.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] betweenEntries() {
		return format(formatter.betweenEntries());
	}

	public byte[] afterLastEntry() {
		return format(formatter.afterLastEntry());
	}
}
