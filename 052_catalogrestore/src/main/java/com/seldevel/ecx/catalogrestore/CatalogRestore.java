/*
 * Runs a catalog restore script with arguments taken from command-line options, then waits for it
 * and passes on its exit status. main parses the options and picks one of two argument layouts: a
 * cloud restore when an endpoint is given, otherwise a restore from a remote host. It then drops
 * any flag whose value was not supplied and hands the list to executecmd. executecmd starts the
 * process and drains its stdout and stderr on separate ReadStream threads, writing only stderr
 * lines to the log file. It exits the JVM with the process's status when that status is nonzero.
 */
package com.seldevel.ecx.catalogrestore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CatalogRestore {

    /**
     * Every option is optional, so parsing succeeds with any subset and missing values come back
     * as null.
     */
    public static void main(String[] args) {
        // init options
        final Options options = new Options();

        Option destination_path = new Option("p", "destination-path", true, "destination path");
        destination_path.setRequired(false);
        options.addOption(destination_path);
        
        Option certificate_file = new Option("c", "certificate-file", true, "certificate file");
        certificate_file.setRequired(false);
        options.addOption(certificate_file);
        
        Option rhost = new Option("h", "remote-host", true, "remote host");
        rhost.setRequired(false);
        options.addOption(rhost);

        Option catalogdw_log = new Option("l", "log-path", true, "log path");
        catalogdw_log.setRequired(false);
        options.addOption(catalogdw_log);
        
        Option restore_dir = new Option("d", "restore-dir", true, "S3 staging folder");
        restore_dir.setRequired(false);
        options.addOption(restore_dir);
        
        Option cloudEndPointOption = new Option("e", "cloud-endpoint", true, "S3 endpoint");
        cloudEndPointOption.setRequired(false);
        options.addOption(cloudEndPointOption);
        
        Option cloudAPIKey = new Option("k", "cloud-apikey", true, "S3 api key");
        cloudAPIKey.setRequired(false);
        options.addOption(cloudAPIKey);
        
        Option cloudAPISecret = new Option("s", "cloud-apisecret", true, "S3 api secret");
        cloudAPISecret.setRequired(false);
        options.addOption(cloudAPISecret);
        
        Option cloudProvider = new Option("v", "cloud-provider", true, "S3 provider");
        cloudProvider.setRequired(false);
        options.addOption(cloudProvider);

        Option cloudBucket = new Option("b", "cloud-bucket", true, "S3 bucket");
        cloudBucket.setRequired(false);
        options.addOption(cloudBucket);
        
        // This option has no short name, so it can only be given as --cloud-sla. Its value is
        // passed on to the script under -l, which is not this tool's own -l log-path flag.
        Option cloudSLA = new Option(null, "cloud-sla", true, "SLA policy name");
        cloudSLA.setRequired(false);
        options.addOption(cloudSLA);
        
        Option cloudTS = new Option("t", "cloud-timestamp", true, "timestamp meta info");
        cloudTS.setRequired(false);
        options.addOption(cloudTS);

        Option cloudUUID = new Option("u", "cloud-uid", true, "UUId meta info");
        cloudUUID.setRequired(false);
        options.addOption(cloudUUID);

        // parse CLI args
        CommandLineParser parser = new GnuParser();
        // The formatter is used only to print usage after a parse error.
        HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd = null;
        try {
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            formatter.printHelp("utility-name", options);

            // Exiting here keeps cmd from ever being null when the option values are read below.
            System.exit(1);
        }

        //get option values
        String destinationPath = cmd.getOptionValue("destination-path");
        String remoteHost = cmd.getOptionValue("remote-host");
        String logFile = cmd.getOptionValue("log-path");
        String cloudEndPoint = cmd.getOptionValue("cloud-endpoint");
        
        String certFile = cmd.getOptionValue("certificate-file");

        // When no log path is given, each run gets its own file, named restore-catalog-<current
        // millis>.log in the fixed log directory.
        if (logFile == null || logFile.isEmpty()) logFile = "/data/log/catalogprotection/restore-catalog-" + System.currentTimeMillis() + ".log";
        
        
        System.out.println("Destination path = " + destinationPath + " remote host = " + remoteHost);
        
        // init restore command line: cloud restore when an endpoint is given, otherwise restore from remote host
        String[] restoreCatalogCmd = null;
        // An empty endpoint counts as absent, which selects the remote-host form that uses only -p
        // and -h.
        if (cloudEndPoint != null && !cloudEndPoint.isEmpty()) {
            restoreCatalogCmd = new String[] { "/opt/ECX/tools/scripts/restore-catalog", "-d", cmd.getOptionValue("restore-dir"),
                                               "-e", cmd.getOptionValue("cloud-endpoint"),
                                                "-k", cmd.getOptionValue("cloud-apikey"),
                                                "-s", cmd.getOptionValue("cloud-apisecret"),
                                                "-b", cmd.getOptionValue("cloud-bucket"),
                                                "-v", cmd.getOptionValue("cloud-provider"),
                                                "-l", cmd.getOptionValue("cloud-sla"),
                                                "-t", cmd.getOptionValue("cloud-timestamp"),
                                                "-u", cmd.getOptionValue("cloud-uid")};

            // With a certificate, the cloud array is rebuilt with a -c pair right after -d, so the
            // array built just above is discarded.
            if(certFile != null && !certFile.isEmpty()) {
                restoreCatalogCmd = new String[] { "/opt/ECX/tools/scripts/restore-catalog", "-d", cmd.getOptionValue("restore-dir"),
                                                    "-c", cmd.getOptionValue("certificate-file"), 
                                                    "-e", cmd.getOptionValue("cloud-endpoint"),
                                                    "-k", cmd.getOptionValue("cloud-apikey"),
                                                    "-s", cmd.getOptionValue("cloud-apisecret"),
                                                    "-b", cmd.getOptionValue("cloud-bucket"),
                                                    "-v", cmd.getOptionValue("cloud-provider"),
                                                    "-l", cmd.getOptionValue("cloud-sla"),
                                                    "-t", cmd.getOptionValue("cloud-timestamp"),
                                                    "-u", cmd.getOptionValue("cloud-uid")};
                }
            }
            else
                restoreCatalogCmd = new String[]{"/opt/ECX/tools/scripts/restore-catalog", "-p", destinationPath, "-h", remoteHost};

        // An option that was not given is left out with its flag, as exec takes no null argument.
        java.util.List<String> givenCmd = new java.util.ArrayList<>(java.util.Arrays.asList(restoreCatalogCmd[0]));
        // Starting at index 1 and stepping by two relies on every array being the script path
        // followed by flag/value pairs. For example, {script, -p, null, -h, hostA} becomes
        // {script, -h, hostA}.
        for (int i = 1; i < restoreCatalogCmd.length; i += 2)
            if (restoreCatalogCmd[i + 1] != null) givenCmd.addAll(java.util.Arrays.asList(restoreCatalogCmd[i], restoreCatalogCmd[i + 1]));

        executecmd(givenCmd.toArray(new String[0]), logFile);
    }

    // Reads a process stream on its own thread, optionally writing its lines to a log file
    public static class ReadStream implements Runnable {

        String name;
        InputStream is;
        String logFile;
        /**
         * Set only by start(); joining it before start() is called would throw a
         * NullPointerException.
         */
        Thread thread;
        /**
         * Stays null when no log file is given, in which case lines are read and dropped.
         */
        java.io.FileWriter fileWriter;

        public ReadStream(String name, InputStream is) throws IOException {
            this(name, is, null);
        }

        public ReadStream(String name, InputStream is, String logFile) throws IOException {
            this.name = name;
            this.is = is;
            this.logFile = logFile;
            // FileWriter(String) truncates an existing file, so a reused log path loses its
            // earlier contents.
            if (logFile != null) {
                File file = new File(logFile);
                file.createNewFile();
                System.out.println("creating new file: " + logFile);
                fileWriter = new java.io.FileWriter(logFile);
            }
        }

        public void start() {
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                // Lines are read even when nothing is written, so the child process never blocks
                // on a full pipe. The loop ends when the process closes the stream.
                while (true) {
                    String s = br.readLine();
                    if (s == null) {
                        break;
                    }
                    if (fileWriter != null) {
                        // Each line is tagged with the reader's name, for example "[stderr] some
                        // message".
                        fileWriter.write("[" + name + "] " + s + "\n");
                    }
                }
                // These closes are reached only when reading ends without an exception. An
                // exception skips them, is printed, and ends the thread.
                is.close();

                if (fileWriter != null) {
                    fileWriter.close();
                }

            } catch (Exception ex) {
                System.out.println("Problem reading stream " + name + "... :" + ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs the command with no shell, so arguments are passed as given without word splitting or
     * quoting.
     */
    public static void executecmd(String[] cmdArray, String logFile) {
        java.lang.Process p = null;
        // Starting at 1 means the JVM exits with status 1 when exec fails. The same happens when
        // it is interrupted while waiting for the process.
        int exitCode = 1;
        try {
            p = Runtime.getRuntime().exec(cmdArray);
            // This reads the process's standard output, which is never written to the log.
            ReadStream s1 = new ReadStream("stdin", p.getInputStream());
            // If the log file cannot be created, this throws an IOException after the process has
            // started, and the catch below destroys it.
            ReadStream s2 = new ReadStream("stderr", p.getErrorStream(), logFile);

            s1.start();
            s2.start();

            // This waits for the process, then for the stderr reader so the log is complete.
            exitCode = p.waitFor();
            // Only the stderr reader is joined, since it alone writes the log. The stdout reader
            // may still be running when this method returns.
            s2.thread.join();

        } catch (IOException e) {
            e.printStackTrace();
            // p is null when exec itself failed, so there is then nothing to destroy.
            if (p != null) p.destroy();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A zero status returns normally, so main ends and the JVM exits with status 0.
        if (exitCode != 0) System.exit(exitCode);
    }

}
