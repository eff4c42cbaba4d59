/*
 * Cuts the context's total into consecutive blocks, submits one task per block to a fixed pool,
 * then walks the futures in the order they were submitted to count every match and keep those
 * whose running match number falls inside the requested page. The pool exists only for one call
 * and is shut down in the finally block however the call ends. Task failures and interruption both
 * reach the caller as SearchFailedException.
 */
package com.syncsort.dp.xsb.commons.search.parallel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.syncsort.dp.xsb.commons.search.SearchContext;
import com.syncsort.dp.xsb.commons.search.SearchDataRetriever;
import com.syncsort.dp.xsb.commons.search.SearchFailedException;
import com.syncsort.dp.xsb.commons.search.SearchMatcher;
import com.syncsort.dp.xsb.commons.search.SearchResults;
import com.syncsort.dp.xsb.commons.search.Searcher;

/**
 * Searches the entries in blocks of blockSize, up to threadPoolSize blocks at a time, each block
 * read by its own retriever; the matches keep the order of the entries.
 */
public class ParallelSearcher<T> implements Searcher<T> {

	private final int blockSize;
	private final int threadPoolSize;

	public ParallelSearcher(int blockSize, int threadPoolSize) {
		this.blockSize = blockSize;
		this.threadPoolSize = threadPoolSize;
	}

	@Override
	public SearchResults<T> search(SearchContext context, SearchMatcher<T> matcher,
			Supplier<? extends SearchDataRetriever<T>> retrieverFactory) {
		// newFixedThreadPool rejects a size of zero or less, so the size is raised to at least 1.
		ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
		try {
			List<Future<List<T>>> blocks = new ArrayList<Future<List<T>>>();
			for (long start = 0; start < context.getTotal(); start += blockSize) {
				final int blockStart = (int) start;
				blocks.add(pool.submit(() -> retrieverFactory.get()
						.getData(blockStart, blockSize, context.getLocale())
						.filter(matcher::matches)
						.collect(Collectors.toList())));
			}
			// The cast to long comes before the multiplication so that a large page index cannot
			// overflow int. For example, pageIndex 2 and pageSize 10 give first 20 and last 30, so
			// the page holds matches 20 to 29, counted from zero.
			long first = (long) context.getPageIndex() * context.getPageSize();
			long last = first + context.getPageSize();
			long matched = 0;
			SearchResults<T> results = new SearchResults<T>(context);
			List<T> page = new ArrayList<T>();
			// Futures are read in submission order, which keeps matches in entry order whichever
			// block finishes first; each get() blocks until that block is done.
			for (Future<List<T>> block : blocks) {
				for (T entry : block.get()) {
					if (matched >= first && matched < last) {
						page.add(entry);
					}
					// Counting continues past the end of the page, so every block is awaited and
					// the total number of matches is exact.
					matched++;
				}
			}
			results.appendAllMatchingElements(page);
			results.setNumberOfMatchingElements(matched);
			return results;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that get() cleared, so callers further up can still see
			// it.
			Thread.currentThread().interrupt();
			throw new SearchFailedException("Search interrupted", e);
		} catch (ExecutionException e) {
			// Unwraps the task's own exception, so the message and cause name what the retriever
			// or matcher threw.
			throw new SearchFailedException("Search failed: " + e.getCause(), e.getCause());
		} finally {
			// shutdownNow also cancels blocks still queued or running when an earlier block has
			// failed.
			pool.shutdownNow();
		}
	}
}
