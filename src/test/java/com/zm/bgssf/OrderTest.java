/*
 * Exercises the order flow from the home screen: switching between resting and taking orders,
 * pushed orders arriving as list rows, refusing and accepting rows, then the depart, repair and
 * finish screens in turn. push hands the backend's message for an order id to JPush delivery and
 * reports whether it went out. takingOrders logs in and taps the rest button. Rows are read
 * through the list adapter, and new screens come from the next started intent.
 */
package com.zm.bgssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zm.bgssf.activity.ChufaActivity;
import com.zm.bgssf.activity.GerenzhongxinActivity;
import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.activity.WeixiuingActivity;
import com.zm.bgssf.activity.WeixiuwanchengActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 7-10: rest or take orders, receive orders, accept or refuse, depart-repair-finish. */
public class OrderTest extends AppTest {

	/** The push service sends the backend's order; whether it went out. */
	private boolean push(String orderId) {
		// Idling lets the handler add the new row before the test reads the list.
		boolean sent = JPushInterface.deliverCustomMessage(app, backend.orderMessage(orderId));
		idle();
		return sent;
	}

	private HomeActivity takingOrders() {
		HomeActivity home = loggedIn(PHONE);
		click(home, R.id.xiuxi_anniu);
		return home;
	}

	private void accept(HomeActivity home, int position) {
		// The row view comes from the adapter, so the accept button clicked belongs to a freshly
		// bound view for that position.
		row(home, R.id.jiedan_list, position).findViewById(R.id.item_jiedan_jiedan).performClick();
		idle();
	}

	@Test
	public void restOrTakeOrders() {
		HomeActivity home = loggedIn(PHONE);
		assertTrue(text(home, R.id.xiuxi_gonggao).startsWith("公告"));
		// Pushes are delivered only while orders are being taken. Starting hides home_gongju and
		// gives one row per push. Stopping again shows the bar and blocks pushes.
		assertFalse(push("1001"));
		click(home, R.id.xiuxi_anniu);
		assertEquals(View.GONE, home.findViewById(R.id.home_gongju).getVisibility());
		assertEquals(0, rows(home, R.id.jiedan_list));
		assertTrue(push("1001"));
		assertEquals(1, rows(home, R.id.jiedan_list));
		click(home, R.id.jiedan_anniu);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_gongju).getVisibility());
		assertFalse(push("1002"));
	}

	@Test
	public void receiveRealTimeBookedAndUrgentOrders() {
		HomeActivity home = takingOrders();
		push("1001");
		push("1002");
		push("1003");
		// Rows keep their arrival order. A real-time order hides its tip and start time, and a
		// booked order shows its start time.
		View realTime = row(home, R.id.jiedan_list, 0);
		assertEquals("实时订单", text(realTime, R.id.item_jiedan_title));
		assertEquals("李女士", text(realTime, R.id.item_jiedan_name));
		assertEquals(View.GONE, realTime.findViewById(R.id.item_jiedan_xiaofei).getVisibility());
		assertEquals(View.GONE, realTime.findViewById(R.id.item_jiedan_time).getVisibility());
		assertEquals("小费5元", text(row(home, R.id.jiedan_list, 1), R.id.item_jiedan_xiaofei));
		View booked = row(home, R.id.jiedan_list, 2);
		assertEquals("预约订单", text(booked, R.id.item_jiedan_title));
		assertEquals("开始时间：2026-12-20 09:00", text(booked, R.id.item_jiedan_time));
		// Order 1004 opens the depart screen directly with its id, address and phone, and adds no
		// row, so the list still has three.
		push("1004");
		ChufaActivity urgent = next(ChufaActivity.class);
		assertEquals("1004", urgent.getIntent().getStringExtra("id"));
		assertEquals("北京市西城区金融街10号", text(urgent, R.id.chufa_dizhi));
		assertEquals("13900000004", text(urgent, R.id.chufa_phone));
		assertEquals(3, rows(home, R.id.jiedan_list));
	}

	@Test
	public void refuseOrAcceptOrders() {
		HomeActivity home = takingOrders();
		push("1002");
		push("1001");
		push("1003");
		// Refusing row 0 (order 1002) removes it at once. Accepting 1001 opens its depart screen.
		// Accepting 1003 only shows a toast and opens nothing.
		row(home, R.id.jiedan_list, 0).findViewById(R.id.item_jiedan_jujue).performClick();
		assertEquals(2, rows(home, R.id.jiedan_list));
		accept(home, 0);
		ChufaActivity depart = next(ChufaActivity.class);
		assertEquals("1001", depart.getIntent().getStringExtra("id"));
		assertEquals("北京市朝阳区建国路88号", text(depart, R.id.chufa_dizhi));
		assertEquals("13900000001", text(depart, R.id.chufa_phone));
		assertEquals(1, rows(home, R.id.jiedan_list));
		accept(home, 0);
		assertEquals("接单成功，请合理安排时间", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, rows(home, R.id.jiedan_list));
	}

	/** The reply to an accept finds its own row after another row was refused meanwhile. */
	@Test
	public void acceptAnsweredAfterARefusalOpensItsOwnOrder() {
		HomeActivity home = takingOrders();
		push("1002");
		push("1001");
		// The accept on row 1 (order 1001) is still unanswered when row 0 is refused. Its reply
		// must still open 1001, even though that order now sits at position 0.
		row(home, R.id.jiedan_list, 1).findViewById(R.id.item_jiedan_jiedan).performClick();
		row(home, R.id.jiedan_list, 0).findViewById(R.id.item_jiedan_jujue).performClick();
		idle();
		assertEquals("1001", next(ChufaActivity.class).getIntent().getStringExtra("id"));
		assertEquals(0, rows(home, R.id.jiedan_list));
	}

	@Test
	public void anOrderAlreadyTakenIsDropped() {
		HomeActivity home = takingOrders();
		// The same order is pushed twice. After the first accept, the second is told the order was
		// taken, no screen opens, and the row is dropped.
		push("1001");
		push("1001");
		accept(home, 0);
		next(ChufaActivity.class);
		accept(home, 0);
		assertEquals("订单已被抢", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, rows(home, R.id.jiedan_list));
	}

	@Test
	public void departRepairAndFinish() {
		HomeActivity home = takingOrders();
		push("1001");
		accept(home, 0);
		click(next(ChufaActivity.class), R.id.chufa_chufa);
		WeixiuingActivity repair = next(WeixiuingActivity.class);
		assertEquals("北京市朝阳区建国路88号", text(repair, R.id.weixiu_dizhi));
		assertEquals("13900000001", text(repair, R.id.weixiu_phone));
		// The back key on the repair screen is blocked with a toast. Only the repair button moves
		// on to the finish screen.
		repair.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(toast());
		assertFalse(repair.isFinishing());
		click(repair, R.id.zhengzaiweixiu);
		assertTrue(repair.isFinishing());
		WeixiuwanchengActivity done = next(WeixiuwanchengActivity.class);
		click(done, R.id.wancheng_wancheng);
		assertTrue(done.isFinishing());
		// A freshly built centre shows the total fee 150.00 and this order's address in its first
		// row.
		GerenzhongxinActivity centre = Robolectric.buildActivity(GerenzhongxinActivity.class).setup().get();
		idle();
		assertEquals("150.00", text(centre, R.id.geren_tv_fee));
		assertEquals("北京市朝阳区建国路88号", text(row(centre, R.id.geren_list, 0), R.id.item_geren_dizhi));
	}

	@Test
	public void aStepOutOfOrderIsRefused() {
		loggedIn(PHONE);
		// Order 1002 was never accepted, so departing on it is refused with the server's message,
		// no screen starts, and the depart screen stays open.
		Intent intent = new Intent(app, ChufaActivity.class).putExtra("id", "1002");
		ChufaActivity depart = Robolectric.buildActivity(ChufaActivity.class, intent).setup().get();
		click(depart, R.id.chufa_chufa);
		assertEquals("不是您的订单", toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(depart.isFinishing());
	}
}
