/*
 * Checks WeatherWeekActivity's rules with hand-written JSON in single quotes, which org.json
 * accepts. getType is called after setting the static weather object directly. The second test
 * instead passes its JSON as the "weather" extra and builds the activity. SLOT is one time slot
 * holding every field a row reads.
 */
package net.zalneno.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the forecast rests on: the step of a day's mode, and the six-hour fallback.
 */
public class RulesTest extends AppTestBase {

    private static final String SLOT = "{'TMP2msfc':'1.0','tempo':'sereno','icona_vento':'N',"
            + "'accumuli':'0','windint':'5 km/h','windrosa':'N'}";

    @Test
    public void theStepFollowsTheFirstModeWhoseRangeHoldsTheDay() throws Exception {
        // Modes are tried in the order of modalita_orario: day 2 lies in both dodecaorario and
        // esaorario, and the earlier dodecaorario wins with step 12.
        WeatherWeekActivity.weather = new JSONObject("{'modalita_orario':['orario','dodecaorario','esaorario'],"
                + "'orario_giorni':{'orario':{'min':0,'max':0},'dodecaorario':{'min':1,'max':2},"
                + "'esaorario':{'min':2,'max':3}}}");
        // orario covers only day 0, with step 1.
        assertEquals(1, WeatherWeekActivity.getType(0));
        assertEquals(12, WeatherWeekActivity.getType(2));
        assertEquals(6, WeatherWeekActivity.getType(3));
        // Day 4 lies in no range, which gives 0.
        assertEquals(0, WeatherWeekActivity.getType(4));
    }

    /**
     * A day of an hourly mode that holds only the day parts shows them as four blocks, and so
     * does an hourly day that no mode covers.
     */
    @Test
    public void aDayWithoutHourlyKeysOrModeFallsBackToTheDayParts() throws Exception {
        String parts = "'NOTTE':" + SLOT + ",'MATTINA':" + SLOT + ",'POMERIGGIO':" + SLOT + ",'SERA':" + SLOT;
        // Day 0 is triorario but holds only the day parts; day 1 lies in no listed mode, since
        // esaorario is missing from modalita_orario, and it also holds an hourly "0" slot.
        String weather = "{'date':['2026-12-18','2026-12-19'],'modalita_orario':['triorario'],"
                + "'orario_giorni':{'triorario':{'min':0,'max':0},'esaorario':{'min':1,'max':1}},"
                + "'2026-12-18':{" + parts + "},'2026-12-19':{'0':" + SLOT + "," + parts + "}}";
        Intent intent = new Intent(app(), WeatherWeekActivity.class).putExtra("weather", weather);
        WeatherWeekActivity week = Robolectric.buildActivity(WeatherWeekActivity.class, intent).setup().get();
        ViewPager pager = week.findViewById(R.id.pager);
        ListView page = list((Fragment) pager.getAdapter().instantiateItem(pager, 0));
        assertEquals(4, page.getAdapter().getCount());
        // The fallback blocks are six hours each, so the second one, MATTINA, spans 6-12.
        assertEquals("6-12", row(page, 1).getFascia());
        assertEquals("Mattina", row(page, 1).getFasciaTipo());
        // Day 1 also shows the four parts, and its hourly "0" key yields no row.
        assertEquals(4, list((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getAdapter().getCount());
    }
}
