/*
 * Points user.home at a chosen folder while each config is constructed, then checks the values it
 * parses. Test files sit under HOME/ of that folder, so home writes them there and returns the
 * folder itself.
 */
package com.norvilix.svc.oam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** HAGuardConfig and HostsConfig, which read their files under the user's home. */
public class ConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets user.home only while make runs and restores the old value in finally, even when
	 * construction throws. Calls made later on the result run with the restored property.
	 */
	private static <T> T underHome(File home, Supplier<T> make) {
		String old = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			return make.get();
		} finally {
			System.setProperty("user.home", old);
		}
	}

	/**
	 * Writes text at HOME/name under the temporary root and returns the root, which is the value
	 * callers put in user.home.
	 */
	private File home(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), "HOME/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return tmp.getRoot();
	}

	@Test
	public void shippedSample() throws Exception {
		// This is a relative path, so it resolves against the directory the tests run in.
		File conf = new File("conf");
		HAGuardConfig haGuardConfig = underHome(conf, HAGuardConfig::new);
		HostsConfig hostsConfig = underHome(conf, HostsConfig::new);
		assertEquals("ACTIVE_STANDBY", haGuardConfig.haguardType());
		assertEquals(Arrays.asList("oam1", "oam2"), haGuardConfig.members());
		assertEquals("oam1", hostsConfig.getHostName());
		assertEquals("127.0.0.2", hostsConfig.hostsMap().get("oam2"));
	}

	@Test
	public void missingSecondMemberIsEmpty() throws Exception {
		File home = home("oam/data/haguard.xml",
				"<haguard_conf><haguard type=\"X\"><haguard0 name=\"a\"/></haguard></haguard_conf>");
		// Only one member is given, and the second comes back as an empty string rather than being
		// left out.
		assertEquals(Arrays.asList("a", ""), underHome(home, HAGuardConfig::new).members());
	}

	@Test
	public void hostsMapTakesAddressLinesWithNames() throws Exception {
		File home = home("data/hosts.conf", "HOST_NAME=a\n127.0.0.1=a b\n127.0.0.2=\nALIAS=c\n");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "127.0.0.1");
		expected.put("b", "127.0.0.1");
		assertEquals(expected, underHome(home, HostsConfig::new).hostsMap());
	}

	@Test
	public void missingFilesThrow() throws Exception {
		// With no files under the root, each reader fails with its own type: DocumentException for
		// the XML file and IOException for hosts.conf.
		try {
			underHome(tmp.getRoot(), HAGuardConfig::new).haguardType();
			fail("no haguard.xml");
		} catch (DocumentException expected) {
		}
		try {
			underHome(tmp.getRoot(), HostsConfig::new).hostsMap();
			fail("no hosts.conf");
		} catch (IOException expected) {
		}
	}
}
