/*
 * Counts events through the inherited Statistics methods and pushes them to a Uastat every five
 * seconds from a shared timer. The constructor opens the stat (Linux only) and schedules a
 * fixed-rate task. Each run reads the five-second window that has just closed and turns every
 * key's item map into an int array ordered by itemKeys. init pushes an all-zero row for one key
 * directly.
 */
package com.norvilix.svc.oam;

import com.norvilix.jnauaoam.UalibContext;
import com.norvilix.jnauaoam.stat.Uastat;
import com.norvilix.svc.util.DateUtils;
import com.norvilix.svc.util.OS;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UaStatisticsDeprecated extends Statistics
{
    final static Logger log = LoggerFactory.getLogger(UaStatisticsDeprecated.class);

    /**
     * One daemon Timer thread serves every instance, so tasks run one after another and never keep
     * the JVM alive.
     */
    private static Timer timer = new Timer("stat", true);
    private Uastat uastat;
    private List<String> itemKeys;

    public UaStatisticsDeprecated(String group, String statName, List<String> itemKeys)
    {
        super(Statistics.TimeUnit.SECOND, 5);
        uastat = new Uastat(group, statName);
        if (OS.isLinux()) uastat.open();
        this.itemKeys = itemKeys;

        // first run at the last second of the current 5-second window
        Calendar now = Calendar.getInstance();
        // Example: at 10:00:17.400, 17/5*5 = 15, plus 5 minus 1 gives 10:00:19.000. At
        // 10:00:19.500 the result is already past, so the timer fires at once.
        now.set(Calendar.SECOND, (now.get(Calendar.SECOND) / 5) * 5 + 5 - 1);
        now.clear(Calendar.MILLISECOND);
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                Calendar now = Calendar.getInstance();
                // scheduledExecutionTime is used instead of the clock, so a late run still queries
                // the window it was planned for.
                now.setTimeInMillis(scheduledExecutionTime());
                // Five seconds back: from 10:00:19 it queries 10:00:14, the window just completed.
                now.add(Calendar.SECOND, -5);
                Map<String, Map<String, Number>> st = stat(now.getTime());
                for (Map.Entry<String, Map<String, Number>> e : st.entrySet())
                {
                    String key = e.getKey();
                    Map<String, Number> vm = st.get(key);
                    // Column order comes from the itemKeys list given to the constructor, and any
                    // item with no count in the window is sent as 0.
                    int[] values = new int[itemKeys.size()];
                    for (int i = 0; i < itemKeys.size(); i++)
                    {
                        Number n = vm.get(itemKeys.get(i));
                        if (n != null)
                        {
                            values[i] = n.intValue();
                        }
                        else
                        {
                            values[i] = 0;
                        }
                    }
                    if (OS.isLinux()) {
					    // The stat return code is only printed to standard output, never acted on.
					    int stat_res = uastat.stat(key, values);
					    System.out.println(DateUtils.stdFormat(now)
									+ " stat(" + key + ", " + Arrays.toString(values) + ") return " + stat_res);
                    }
                }
            }
        }, now.getTime(), 1000 * 5);
    }

    public void init(String key)
    {
        int[] values = new int[itemKeys.size()];
        for (int i = 0; i < itemKeys.size(); i++)
        {
            values[i] = 0;
        }
        if (OS.isLinux()) uastat.stat(key, values);
    }

    public static void main(String[] args) throws Exception
    {
        new UalibContext("acswf");
        String group = "SVCSTAT";
        String statName = "TEST_STATIC";
        UaStatisticsDeprecated us = new UaStatisticsDeprecated(group, statName, Arrays.asList("TOTAL", "SUCCESS", "FAIL"));
        String key = "ABC";
        // Counts TOTAL once a second and alternates SUCCESS and FAIL, so each five-second window
        // holds about 5 TOTAL split 3/2 or 2/3.
        for (int i = 0; i < 100000; i++)
        {
            Date now = new Date();
            us.count(now, key, "TOTAL");
            if (i % 2 == 0)
            {
                us.count(now, key, "SUCCESS");
            }
            else
            {
                us.count(now, key, "FAIL");
            }
            Thread.sleep(1000);
        }
    }
}
