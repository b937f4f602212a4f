/*
 * Runs the frequent questions screen against the local CloudServer started before each test. With
 * the server up, the expandable list gets an adapter holding four groups, each with a numbered
 * title and an answer child. With the server stopped, the back view still closes the screen once
 * the failed load has run.
 */
package com.zalmevik.snap.ui;

import static com.zalmevik.snap.common.SlidFragActivityTest.signOn;
import static com.zalmevik.snap.common.SlidFragActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.stub.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The frequent questions come from the cloud, numbered, each with its answer. */
@RunWith(RobolectricTestRunner.class)
public class CM_Setting_FrequentProblemsTest {

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
	}

	@Test
	public void questionsAndAnswersFromTheCloud() throws Exception {
		signOn("13700004201");
		CM_Setting_FrequentProblems faq = Robolectric.buildActivity(CM_Setting_FrequentProblems.class).setup().get();
		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.program_expandlist);
		// Polls until an adapter is set before reading groups, because the list is filled from the
		// cloud after setup returns.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(4, adapter.getGroupCount());

		// The group at index 1 is labelled Q2, so numbering is the index plus one.
		View second = adapter.getGroupView(1, false, null, list);
		assertEquals("Q2", ((TextView) second.findViewById(R.id.title_num)).getText().toString());
		assertEquals("摄像头显示离线怎么办？", ((TextView) second.findViewById(R.id.title_detail)).getText().toString());
		// Group 1, child 0 is the answer to the second question.
		View answer = adapter.getChildView(1, 0, true, null, list);
		assertEquals("请检查摄像头电源和网络连接，确认路由器工作正常；必要时重启摄像头后下拉刷新列表。",
				((TextView) answer.findViewById(R.id.detail_expand_txt)).getText().toString());

		faq.findViewById(R.id.title_back_faq).performClick();
		assertEquals(true, faq.isFinishing());
	}

	@Test
	public void backButtonClosesTheScreenWhenTheCloudIsUnreachable() throws Exception {
		signOn("13700004202");
		// Stopping the server makes the load fail. The finally block restarts it so later tests
		// find it running.
		CloudServer.stop();
		try {
			final CM_Setting_FrequentProblems faq = Robolectric.buildActivity(CM_Setting_FrequentProblems.class).setup().get();
			// The user taps until the failed load has finished.
			assertTrue(waitFor(() -> {
				// The tap is repeated inside the poll, so the test passes as soon as a tap after
				// the failed load finishes the screen.
				faq.findViewById(R.id.title_back_faq).performClick();
				return faq.isFinishing();
			}));
		} finally {
			CloudServer.start();
		}
	}
}
