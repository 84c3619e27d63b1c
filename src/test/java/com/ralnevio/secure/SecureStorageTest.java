package com.ralnevio.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import com.ralnevio.v4.e.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

	@Test
	public void secureFileRoundTripsTheIdWithItsTime() {
		Application app = RuntimeEnvironment.getApplication();
		// Six id bytes followed by thirteen ASCII digits of time.
		byte[] data = { 0x0a, (byte) 0xbc, 1, 2, 3, 4, '1', '7', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
		SecureStorage.writeSecureFile(data, app);
		byte[] read = SecureStorage.readSecureFile("id", app);
		assertArrayEquals(data, read);
		// The first six bytes come out as hex, 0abc01020304, and the thirteen digits after them as
		// they are, 1700000000000: 25 characters in all.
		assertEquals("0abc010203041700000000000", SecureStorage.bytesToHexString(read));
		assertNull(SecureStorage.bytesToHexString(null));
	}

	@Test
	public void databaseOpensWritableOnMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatabaseManager manager = DatabaseManager.getInstance();
		// The manager is shared by the whole process, so it is closed first to make init start
		// with no open database.
		manager.close();
		// a folder where the database file goes: the open fails, and the next start opens it
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/.com.ralnevio/files/default");
		assertTrue(folder.mkdirs());
		manager.init(RuntimeEnvironment.getApplication());
		folder.delete();
		manager.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = manager.getWritableDatabase();
		assertTrue(db.isOpen());
		assertFalse(db.isReadOnly());
		manager.close();
	}
}
