/*
 * Checks the dev command-line tools and timers by what they print: capture swaps the shared static
 * Console.out for a stream over an in-memory buffer, runs a job and returns the text. Each test
 * then matches that text; the Diffie test also calls the key, hash and cipher methods directly.
 */
package com.fs.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.api.BaseStore;
import com.fs.spi.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ToolsTest {

	static String capture(Executable job) throws Throwable {
		PrintStream old = Console.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		Console.out = new PrintStream(buffer, true);
		try {
			job.execute();
		} finally {
			// Restoring in finally means a failing job does not leave later output going into this
			// buffer.
			Console.out = old;
		}
		return buffer.toString();
	}

	@Test
	void versionPrintsRevisionAndHistory() throws Throwable {
		String out = capture(() -> Version.main(new String[0]));
		assertTrue(out.contains("class com.fs.spi.Version=$Revision: FS-20250118-161600 $"), out);
		assertTrue(out.contains("FS-20240814-081800 : Initialize.\n"), out);
		assertTrue(out.contains("FS-20250118-161600 : AliasInterface support more api.\n"), out);
	}

	@Test
	void diffieSidesReachOneSharedKey() throws Exception {
		Diffie alice = new Diffie();
		Diffie bob = new Diffie();
		bob.setPrime(alice.getPrime());
		bob.setGenerator(alice.getGenerator());
		bob.createPublicKey();
		// Bob takes Alice's prime and generator before creating his public key, so both sides work
		// in one group and their shared keys must match.
		assertEquals(alice.createSharedKey(bob.getPublicKey()), bob.createSharedKey(alice.getPublicKey()));
		assertEquals(2048, alice.getPrime().bitLength());
		// 12 = 2 × 2 × 3: factors come back ascending, with repeats kept.
		assertEquals(List.of(BigInteger.TWO, BigInteger.TWO, BigInteger.valueOf(3)), alice.primeFactors(BigInteger.valueOf(12)));
		assertEquals("hello world", bob.decrypt(alice.encrypt("hello world")));

		String sha = "ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=";
		// One expected text is checked for the string and for a file holding it, so both hashing
		// paths must agree.
		assertEquals(sha, Diffie.encode("abc"));
		File file = File.createTempFile("diffie", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "abc");
		assertEquals(sha, Diffie.fileSha256ToBase64(file));
	}

	@Test
	void diffieMainComputesSharedKeyAndRoundTrips() throws Throwable {
		String out = capture(() -> Diffie.main(new String[] {"-p", "23", "-g", "5", "-pv", "6", "-ok", "8"}));
		// The expected keys match modular powers: 5^6 mod 23 = 8 and 8^6 mod 23 = 13.
		assertTrue(out.contains("\npublic key is 8\n"), out);
		assertTrue(out.contains("shared key is 13\n"), out);

		out = capture(() -> Diffie.main(new String[] {"-sk", "12345", "-act", "enc", "-txt", "hello"}));
		Matcher m = Pattern.compile("encrypt = \\[(.+)]").matcher(out);
		assertTrue(m.find(), out);
		// The long option spellings must decrypt what the short ones encrypted under the same key
		// 12345.
		out = capture(() -> Diffie.main(new String[] {"-shared", "12345", "-action", "dec", "-text", m.group(1)}));
		assertTrue(out.contains("decrypt = [hello]"), out);
	}

	@Test
	void timersPrintLabelAndElapsed() throws Throwable {
		String out = capture(() -> {
			Timer.time("load");
			Thread.sleep(20);
			Timer.timeEnd("load");
			BaseStore store = new BaseStore();
			store.time("save");
			store.timeEnd("save");
		});
		Matcher m = Pattern.compile("load : (\\d+)\nBaseStore@save : \\d+\n").matcher(out);
		// matches() spans the whole output, so nothing else may be printed, and the BaseStore
		// label is prefixed with "BaseStore@".
		assertTrue(m.matches(), out);
		assertTrue(Long.parseLong(m.group(1)) >= 20, out);
	}

}
