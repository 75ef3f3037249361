/*
 * Starts an embedded SSH server on a free local port once for the whole class, with a generated
 * host key, a single accepted user and password, and commands run through the shell.
 * RemoteJobSubmitter then connects to that server to run a command and to submit a server job and
 * wait for it. Building the submitter with a wrong password must fail.
 */
package com.nortaro.aga.analysis.jobms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortaro.aga.common.model.plugins.FrameworkException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.kex.DHGServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Submission over SSH to a real SSH server on this machine, whose commands run through /bin/sh.
 */
class RemoteJobSubmitterTest {

    /**
     * Shared by all tests: it is started in startServer and stopped after all of them.
     */
    static SshServer server;

    @BeforeAll
    static void startServer(@TempDir Path keys) throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back later through getPort.
        server.setPort(0);
        // The host key is generated with RSA into the class's temporary folder.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(keys.resolve("host.key"));
        hostKey.setAlgorithm("RSA");
        server.setKeyPairProvider(hostKey);
        // The default key-exchange list is copied into an ArrayList so that the group-14
        // Diffie-Hellman factory can be appended to it.
        server.setKeyExchangeFactories(new ArrayList<>(server.getKeyExchangeFactories()));
        server.getKeyExchangeFactories().add(DHGServer.newFactory(BuiltinDHFactories.dhg14));
        // Accepts only the one user and password these tests use.
        server.setPasswordAuthenticator((user, password, session) -> "ann".equals(user) && "secret".equals(password));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.start();
        // The job templates must be configured before JobsTest.job is used below.
        JobsTest.templates();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop(true);
    }

    @Test
    void jobsAreSubmittedAndCommandsRunOverSsh(@TempDir Path dir) throws Exception {
        RemoteJobSubmitter submitter = new RemoteJobSubmitter("127.0.0.1", server.getPort(), "ann", "secret");
        // The command runs in the server's shell on this machine, so it can write straight into
        // the local temporary folder.
        submitter.execute("echo ran > " + dir.resolve("ran"));
        assertEquals("ran", Files.readAllLines(dir.resolve("ran")).get(0));

        JobBase job = JobsTest.job("SERVER", "remote", dir);
        // Setting the script name makes the submitted script remote.sh in the working folder.
        job.setScriptName("remote");
        job.setCommand("echo remote job > out.txt");
        // Submission returns a numeric id, and the script exists by the time it returns.
        String id = submitter.submitJob(job);
        assertTrue(id.matches("\\d+"), id);
        assertTrue(Files.exists(dir.resolve("remote.sh")));
        job.setJobId(id);
        // The job's status is checked through the job itself until it finishes or the wait runs
        // out.
        JobsTest.waitWhileRunning(job);
        assertEquals("remote job", Files.readAllLines(dir.resolve("out.txt")).get(0));

        // A wrong password already fails in the constructor, so the submitter connects as soon as
        // it is built.
        assertThrows(FrameworkException.class, () -> new RemoteJobSubmitter("127.0.0.1", server.getPort(), "ann", "wrong"));
    }
}
