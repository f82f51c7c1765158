package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.InquiryReadHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Read marks of the inquiry list (fragment/InquiryListFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InquiryReadHistoryTableTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        DB.Close();
        App.AppRealmDirectory = dir.getRoot() + "/";
    }

    @After
    public void tearDown() {
        DB.Close();
    }

    /** One mark per inquiry; the list drops old marks while it walks them. */
    @Test
    public void oneMarkPerInquiryAndMarksDropWhileListed() {
        InquiryReadHistoryTable.CreateOrUpdate(7);
        InquiryReadHistoryTable.CreateOrUpdate(8);
        InquiryReadHistoryTable.CreateOrUpdate(7);
        InquiryReadHistoryTable.CreateOrUpdate(0);
        assertEquals(2, InquiryReadHistoryTable.FindAll().size());

        for (InquiryReadHistory d : InquiryReadHistoryTable.FindAll()) {
            if (d.gethId() == 7) InquiryReadHistoryTable.Delete(d);
        }
        assertEquals(1, InquiryReadHistoryTable.FindAll().size());
        assertEquals(8, InquiryReadHistoryTable.FindAll().first().gethId());
    }
}
