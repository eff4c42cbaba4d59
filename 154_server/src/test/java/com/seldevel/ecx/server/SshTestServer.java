package com.seldevel.ecx.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * An SSH server on this machine's loopback for the tests: the parts that reach their hosts over SSH
 * (arrays' CLIs, FlashCopy Manager nodes, application servers) connect to it on port 22, the port they
 * name. It takes one user and password, records every command that comes in, and answers each with
 * the text that the test's function gives for it (exit status 0). Files sent or fetched over SFTP live
 * under {@link #root}, which stands for the host's file system root; "mkdir -p '<folder>'" makes the folder there.
 */
public final class SshTestServer implements AutoCloseable {
    private final SshServer server = SshServer.setUpDefaultServer();
    /** The commands received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The folder that the SFTP clients see as "/". */
    public final Path root;

    public SshTestServer(String user, String password, Function<String, String> answer) throws IOException {
        this("127.0.0.1", user, password, answer);
    }

    /** The same on another loopback address (such as 127.0.0.2), for a second host on port 22. */
    public SshTestServer(String host, String user, String password, Function<String, String> answer) throws IOException {
        ((Logger) LoggerFactory.getLogger("org.apache.sshd")).setLevel(Level.WARN);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("ssh").resolve("host.key"));
        keys.setAlgorithm("RSA");
        server.setKeyPairProvider(keys);
        server.setHost(host);
        server.setPort(Integer.getInteger("ecx.test.ssh.port", 22));
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
        server.setCommandFactory((channel, command) -> new Answer(command, answer));
        root = Files.createTempDirectory("sshroot");
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.start();
    }

    /** Also lets the user log in with the private key of this public key (an OpenSSH "ssh-rsa AAAA..." line). */
    public void acceptKey(String user, String publicKey) throws IOException, GeneralSecurityException {
        PublicKey accepted = AuthorizedKeyEntry.parseAuthorizedKeyEntry(publicKey).resolvePublicKey(null, PublicKeyEntryResolver.FAILING);
        server.setPublickeyAuthenticator((name, key, session) -> user.equals(name) && KeyUtils.compareKeys(accepted, key));
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }

    private final class Answer implements Command {
        private final String command;
        private final Function<String, String> answer;
        private OutputStream out;
        private ExitCallback exit;

        Answer(String command, Function<String, String> answer) {
            this.command = command;
            this.answer = answer;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            commands.add(command);
            if (command.startsWith("mkdir -p '") && command.endsWith("'")) {
                // the folders the clients ask for, so that files can be sent there
                Files.createDirectories(root.resolve(command.substring(11, command.length() - 1)));
            }
            String text = answer.apply(command);
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            exit.onExit(0);
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }
    }
}
