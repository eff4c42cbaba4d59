/*
 * Gathers the auto-update outcome for each Vadp and answers questions about those outcomes.
 * Results arrive through addResult or the stream collector and are kept in one list. Lookups by
 * Vadp scan that list, matching on getId(), and the count methods tally each outcome over the
 * whole list.
 */
package com.seldevel.ecx.vadp.common.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collector;

public class AutoUpdateResults {

	/**
	 * Insertion order is kept, and several results for the same id can coexist; lookups only ever
	 * see the first of them.
	 */
	private final List<AutoUpdateResult> results = new ArrayList<>();

	public void addResult(AutoUpdateResult result) {
		results.add(result);
	}

	/**
	 * Ids are compared with Objects.equals, so a null id matches another null id; desiredVadp
	 * itself must not be null. For results [id 5 FAILED, id 5 SUCCESSFUL] this returns the FAILED
	 * one.
	 */
	public Optional<AutoUpdateResult> getResultForVadp(Vadp desiredVadp) {
		return results.stream()
				.filter(result -> Objects.equals(result.getVadp().getId(), desiredVadp.getId()))
				.findFirst();
	}

	public boolean isUpdateSuccessfulFor(Vadp vadp) {
		return updateForVadpIs(vadp, AutoUpdateResult::isSuccessful);
	}

	/**
	 * A Vadp with no recorded result yields false here, so it reads as neither successful, skipped
	 * nor failed.
	 */
	private boolean updateForVadpIs(Vadp vadp, Function<? super AutoUpdateResult, Boolean> predicate) {
		return getResultForVadp(vadp)
				.map(predicate)
				.orElse(false);
	}

	public boolean isUpdateSkippedFor(Vadp vadp) {
		return updateForVadpIs(vadp, AutoUpdateResult::isSkipped);
	}

	public boolean isUpdateFailedFor(Vadp vadp) {
		return updateForVadpIs(vadp, AutoUpdateResult::isFailed);
	}

	/**
	 * Every entry is counted, including duplicates for one Vadp.
	 */
	public long getSuccessCount() {
		return results.stream().filter(r -> r.isSuccessful()).count();
	}

	public long getFailedCount() {
		return results.stream().filter(r -> r.isFailed()).count();
	}

	public long getSkippedCount() {
		return results.stream().filter(r -> r.isSkipped()).count();
	}

	/**
	 * Each partition gets a fresh instance, and the combiner appends the second list to the first
	 * and returns the first, so partition order is kept.
	 */
	public static Collector<AutoUpdateResult, AutoUpdateResults, AutoUpdateResults> resultsCollector() {
		return Collector.of(
				AutoUpdateResults::new,
				(results, result) -> results.addResult(result),
				(result1, result2) -> {
					result1.results.addAll(result2.results);
					return result1;
				}
		);
	}

	public static class AutoUpdateResult {

		public enum Result {
			SUCCESSFUL,
			FAILED,
			SKIPPED
		}

		private final Result result;
		private final Vadp vadp;

		public AutoUpdateResult(Result result, Vadp vadp) {
			this.result = result;
			this.vadp = vadp;
		}

		public static AutoUpdateResult success(Vadp vadp) {
			return new AutoUpdateResult(Result.SUCCESSFUL, vadp);
		}

		public static AutoUpdateResult fail(Vadp vadp) {
			return new AutoUpdateResult(Result.FAILED, vadp);
		}

		public static AutoUpdateResult skip(Vadp vadp) {
			return new AutoUpdateResult(Result.SKIPPED, vadp);
		}

		public boolean isSuccessful() {
			// result must be non-null, because equals is called on it here and in the two checks
			// below.
			return result.equals(Result.SUCCESSFUL);
		}

		public boolean isFailed() {
			return result.equals(Result.FAILED);
		}

		public boolean isSkipped() {
			return result.equals(Result.SKIPPED);
		}

		public Result getResult() {
			return result;
		}

		public Vadp getVadp() {
			return vadp;
		}

	}
}
