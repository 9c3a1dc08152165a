package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.NativeAPIWrapper;
import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.svc.util.OS;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * UAMS의 TRACE 기능 사용시 이를 활용하기 위한 Logger Class.
 */
public class Trace {

    /**
     * trace를 전송/기록한다.
     * trace 기능은 logger의 레벨에 연계되지 않으며 OAM 등록 여부에 따른다.
     * @param key OAM에 등록한 key
     * @param messages trace message
     */
    public void log(String key, Supplier<String>... messages) {
        // Wraps the single key so both overloads share one path; the second key stays null.
        log(new String[] {key}, messages);
    }

    /**
     * trace를 전송/기록한다. 최대 두개의 key를 사용하며, 둘 중 하나만 trace가 활성화되어도 동작한다.<br/>
     * 두개의 trace 레벨이 다를 경우에는 높은 레벨로 동작한다.<br/>
     * @param keys trace OAM에 등록한 key (첫번째, 두번째)
     * @param messages trace message
     */
    public void log(String[] keys, Supplier<String>... messages) {
    	// Tracing goes through the native UAMS library, so on any other OS the call does nothing
    	// and no supplier is evaluated.
    	if (!OS.isLinux()) return;
    	String key1 = null;
    	String key2 = null;
    	// keys must hold at least one element, or this throws ArrayIndexOutOfBoundsException; a
    	// null first key is allowed and simply skipped.
    	key1 = keys[0];
    	if (keys.length > 1) key2 = keys[1];
        // uams trace를 사용할 지 여부를 결정한다.
        boolean traceEnabled1, traceEnabled2;
        traceEnabled1 = traceEnabled2 = false;
        if (key1 != null) {
            traceEnabled1 = isTraceEnabled(key1);
        }
        if (key2 != null) {
            traceEnabled2 = isTraceEnabled(key2);
        }
        // Returns before any level lookup or message building, so suppliers are never called when
        // neither key is registered.
        if (!traceEnabled1 && !traceEnabled2) return;

        // trace level을 가져온다.
        int lv1 = 1;
        int lv2 = 1;
        if (key1 != null) {
            lv1 = getTraceLevel(key1);
        }
        if (key2 != null) {
            lv2 = getTraceLevel(key2);
        }
        // The higher of the two levels wins, e.g. levels 1 and 2 give 2.
        int lv = Math.max(lv1, lv2);

        // trace message를 생성한다.
        String[] ary = new String[Math.min(lv, messages.length)];
        for (int i=0; i<ary.length; i++) {
            ary[i] = messages[i].get();
        }
        String m = StringUtils.join(ary, '\n');

        // trace를 기록한다. (uams)
        if (traceEnabled1) {
            // Each enabled key gets its own send carrying the same joined message.
            trace(key1, m);
        }
        if (traceEnabled2) {
            trace(key2, m);
        }

        // trace를 기록한다. (logger)
        boolean isLogEnabled1, isLogEnabled2;
        // The log flag is checked per key, apart from the enabled check, so a key may send to UAMS
        // without writing to the logger.
        isLogEnabled1 = key1 != null && isTraceLogOn(key1);
        isLogEnabled2 = key2 != null && isTraceLogOn(key2);
        if (isLogEnabled1 || isLogEnabled2) {
            write(m);
        }
    }

    /**
     * Hook for writing trace text to a local logger; the base class discards it, and subclasses
     * override it.
     */
    protected void write(String message) {
    }

    /**
     * trace를 전송한다.
     * @param key UAMS에 등록한 키
     * @param message traceMessage
     */
    public void trace(String key, String message) {
        // Every native call locks on the shared library instance, so calls from different threads
        // never overlap inside the library.
        synchronized (NativeAPIWrapper.UajnaLibrary.INSTANCE) {
            NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceSend(key, message);
        }
    }

    /**
     * UAMS에 해당 key가 등록되어 있는지 확인한다.
     * @param key UAMS에 등록한 키
     * @return 등록된 key인 경우 활성화된 상태로 간주하고 true를 반환
     */
    public boolean isTraceEnabled(String key) {
        synchronized (NativeAPIWrapper.UajnaLibrary.INSTANCE) {
            int ti = NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceGetTraceIndex(key);
            // A negative trace index means the key is not registered.
            return (ti >= 0);
        }
    }

    /**
     * key가 등록되어 있을때 uams trace level을 가져온다
     * @param key UAMS에 등록한 키
     * @return 해단 키의 trace level
     */
    public int getTraceLevel(String key) {
        synchronized (NativeAPIWrapper.UajnaLibrary.INSTANCE) {
            // The index is looked up again on each call rather than cached, so registration
            // changes take effect on the next call.
            int ti = NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceGetTraceIndex(key);
            if (ti >= 0) {
                return NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceGetLevel(ti);
            } else {
                return 0;
            }
        }
    }

    /**
     * 주어진 키에 대해 TRACE LOG 기능이 활성화 되어 있는지 확인한다.
     * @param key UAMS에 등록한 키
     * @return trace log 기능이 활성화 되어 있는 경우 true를 반환, 그렇지 않을 경우 false 반환
     */
    public boolean isTraceLogOn(String key) {
        synchronized (NativeAPIWrapper.UajnaLibrary.INSTANCE) {
            int ti = NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceGetTraceIndex(key);
            if (ti >= 0) {
                // Only a flag value of exactly 1 counts as on.
                return (1 == NativeAPIWrapper.UajnaLibrary.INSTANCE.uajna_traceGetLogFlag(ti));
            } else {
                return false;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // ualib context
        UalibContext ualibContext = new UalibContext("awf");
        // The message and trace facilities are initialised before any trace call is made.
        ualibContext.initMessage();
        ualibContext.initTrace();

        // trace message를 기록한다.
        Trace traceLogger = new Trace() {
            @Override
            protected void write(String message) {
            }
        };

        String json = "{\"header\":....";

        // Two keys with two lines: the second, json line is sent only when the higher trace level
        // is at least 2.
        traceLogger.log(new String[] { "01011112222", "01022223333" },
                () -> "01011112222 01022223333" + " " + "SESSION_START_REQ" + " " + "ACS_A2S" + " -> " + "ACS_AWF",
                () -> json);
    }
}
