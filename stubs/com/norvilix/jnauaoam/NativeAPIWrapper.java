/*
 * Stand-in for the platform's com.norvilix.jnauaoam.NativeAPIWrapper, the JNA binding of the
 * native UAMS trace calls. Here INSTANCE works on plain files under uams.home (see UamsHome):
 * `trace.conf` registers keys, one line "key level logflag" each, and uajna_traceSend appends
 * "key message" to `trace.log`.
 */
package com.norvilix.jnauaoam;

public class NativeAPIWrapper {
	public interface UajnaLibrary {
		UajnaLibrary INSTANCE = new FileTrace();

		int uajna_traceGetTraceIndex(String key);

		int uajna_traceGetLevel(int index);

		int uajna_traceGetLogFlag(int index);

		int uajna_traceSend(String key, String message);
	}

	static class FileTrace implements UajnaLibrary {
		private static String[] lines() {
			String conf = UamsHome.read("trace.conf");
			return conf == null ? new String[0] : conf.split("\r?\n");
		}

		public int uajna_traceGetTraceIndex(String key) {
			String[] lines = lines();
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().split("\\s+")[0].equals(key)) {
					return i;
				}
			}
			return -1;
		}

		private static int field(int index, int field) {
			return Integer.parseInt(lines()[index].trim().split("\\s+")[field]);
		}

		public int uajna_traceGetLevel(int index) {
			return field(index, 1);
		}

		public int uajna_traceGetLogFlag(int index) {
			return field(index, 2);
		}

		public int uajna_traceSend(String key, String message) {
			UamsHome.write("trace.log", key + " " + message + "\n", true);
			return 0;
		}
	}
}
