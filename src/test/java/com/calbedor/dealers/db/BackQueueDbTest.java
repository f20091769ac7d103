/*
 * Robolectric tests of three SQLite-backed singletons. The two retry queues must return rows in
 * the order they were added, count them, and delete by the row id taken from getAll. The image map
 * must give an empty string for an unknown URL and the file of the latest add.
 */
package com.calbedor.dealers.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calbedor.dealers.entity.ImportantBackEntity;
import com.calbedor.dealers.entity.IntentionBackEntity;

/**
 * The queues of failed uploads (importantback, intentionback) and the image cache map, in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class BackQueueDbTest {

	@Test
	public void importantQueueKeepsOrderAndDeletesById() {
		ImportantBackDb db = ImportantBackDb.getInstance();
		db.addImportant(11, 1);
		db.addImportant(12, 0);
		// A second row for customer 11 is kept, not merged, so the count is 3.
		db.addImportant(11, 0);
		assertEquals(3, db.getCount());

		ArrayList<ImportantBackEntity> all = db.getAll();
		assertEquals(3, all.size());
		assertEquals(11, all.get(0).getcId());
		assertEquals(1, all.get(0).getIsMain());
		assertEquals(12, all.get(1).getcId());
		assertEquals(0, all.get(2).getIsMain());

		// Deletes by the middle row's own id, not by customer id, so both rows of customer 11
		// remain.
		db.delete(all.get(1).get_Id());
		all = db.getAll();
		assertEquals(2, db.getCount());
		assertEquals(11, all.get(0).getcId());
		assertEquals(11, all.get(1).getcId());
	}

	@Test
	public void intentionQueueKeepsOrderAndDeletesById() {
		IntentionBackDb db = IntentionBackDb.getInstance();
		db.addIntention(7, "已试驾");
		db.addIntention(8, "战败");
		ArrayList<IntentionBackEntity> all = db.getAll();
		assertEquals(2, db.getCount());
		assertEquals(7, all.get(0).getCid());
		assertEquals("已试驾", all.get(0).getCintention());
		assertEquals("战败", all.get(1).getCintention());

		db.delete(all.get(0).get_id());
		all = db.getAll();
		assertEquals(1, all.size());
		assertEquals(8, all.get(0).getCid());
		// Deleting the last row brings the count to zero.
		db.delete(all.get(0).get_id());
		assertEquals(0, db.getCount());
	}

	@Test
	public void imageMapGivesEmptyForUnknownAndLatestFile() {
		ImageDb db = ImageDb.getInstance();
		assertEquals("", db.search("http://img.example/a.jpg"));
		db.add("http://img.example/a.jpg", "a.tmp");
		// A second add for the same URL; search must then return this later file.
		db.add("http://img.example/a.jpg", "a2.tmp");
		assertEquals("a2.tmp", db.search("http://img.example/a.jpg"));
	}
}
