/*
 * Runs a Python script that writes a log for one job session over a time window, then gathers that
 * log and the script's standard output. createCollector calls getCommand, which makes a temporary
 * output file, checks that the script exists, and derives UTC start and end timestamps from the
 * job's times widened by configured buffers. CommandBuilder joins all of this into a command,
 * which a CommandCollector runs under the configured timeout. A missing job time, or one too close
 * to the largest long value, is replaced by the current time.
 */
package com.seldevel.ecx.log.collect.job.step.virgo;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.FailedToCreateCommandException;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VirgoStep implements Step<JobContext> {

	/**
	 * The T and Z are quoted literals, so the trailing Z is accurate only because toUtcDateString
	 * always formats in UTC.
	 */
	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final DateTimeFormatter ISO_8601_FORMAT = DateTimeFormatter.ofPattern(FORMAT);

	private final String script;
	private final String stdoutDestination;
	private final long timeoutInMs;
	/**
	 * Milliseconds taken off the job start time and added to the job end time, widening the window
	 * handed to the script.
	 */
	private final long startBuffer;
	private final long endBuffer;

	@Autowired
	public VirgoStep(
			@Value("${step.virgo.script}") String script,
			@Value("${step.virgo.stdoutDestinationFile}") String stdoutDestinationFile,
			@Value("${step.virgo.timeout}") long timeoutInMs,
			@Value("${step.virgo.log.timestamp.buffer.start}") long startBuffer,
			@Value("${step.virgo.log.timestamp.buffer.end}") long endBuffer) {
		this.script = Objects.requireNonNull(script);
		this.stdoutDestination = Objects.requireNonNull(stdoutDestinationFile);
		this.timeoutInMs = timeoutInMs;
		this.startBuffer = startBuffer;
		this.endBuffer = endBuffer;
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("Virgo");
	}

	@Override
	public Collector<JobContext> createCollector(JobContext jobContext) {
		return (Collector) new CommandCollector(getMetadata(), getCommand(jobContext), timeoutInMs);
	}

	private CollectibleCommand getCommand(JobContext jobContext) {
		try {
			File stdoutDestinationFile = new File(stdoutDestination);
			File outputFileDestinationFile = getOutputFileDestinationFile(jobContext);
			// The script writes its log to this temporary file through --output, and
			// withGeneratedFile maps it to the virgo destination path; an IOException while
			// creating it is wrapped in FailedToCreateCommandException.
			File outputFile = jobContext.fileSystem().createTemporaryFile();

			File scriptFile = new File(script);
			// A missing script fails while the command is being built rather than when it is run.
			if (!scriptFile.exists()) {
				throw new FailedToCreateCommandException("Script does not exist: " + script);
			}

			String fromDate = fromDate(jobContext);
			String toDate = toDate(jobContext);
			String jobSessionId = jobContext.getJobSessionId();

			return CommandBuilder.of("python", script, "--output", outputFile.toString(), "--start", fromDate, "--end",
					toDate, "-j", jobSessionId)
					.withStdoutDestination(stdoutDestinationFile)
					.withGeneratedFile(outputFile, outputFileDestinationFile)
					.build(jobContext);
		} catch (IOException e) {
			throw new FailedToCreateCommandException("Could not generate temporary file to write Virgo log to.", e);
		}
	}

	private String fromDate(JobContext jobContext) {
		Long startTime = jobContext.getStartTime();
		// A null start, or one within 60000 ms of Long.MAX_VALUE, falls back to now. For example,
		// a start of 1000000 with a startBuffer of 60000 formats 940000 ms as
		// 1970-01-01T00:15:40.000Z.
		if (startTime != null && startTime.compareTo(Long.MAX_VALUE - 60000) < 0) {
			return toUtcDateString(startTime - startBuffer);
		}

		return now();
	}

	private String toDate(JobContext jobContext) {
		Long endTime = jobContext.getEndTime();
		// Same guard as fromDate, but the buffer is added, so an end of 2000000 with an endBuffer
		// of 60000 formats 2060000 ms.
		if (endTime != null && endTime.compareTo(Long.MAX_VALUE - 60000) < 0) {
			return toUtcDateString(endTime + endBuffer);
		}

		return now();
	}

	private static String toUtcDateString(long epoch) {
		ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch), ZoneOffset.UTC);
		return ISO_8601_FORMAT.format(date);
	}

	private static String now() {
		return toUtcDateString(new Date().getTime());
	}

	private static File getOutputFileDestinationFile(JobContext jobContext) {
		// The raw start and end times go into the name, so ids 123, 1000 and 2000 give
		// virgo/virgoLog_123_1000-2000.log, and a null time appears as the text null.
		return Paths.get("virgo",
				"virgoLog_" + jobContext.getJobSessionId() + "_" + jobContext.getStartTime() + "-" + jobContext.getEndTime()
						+ ".log").toFile();
	}

	@Override
	public boolean shouldRun(JobContext jobContext, Environment environment) {
		return true;
	}
}
