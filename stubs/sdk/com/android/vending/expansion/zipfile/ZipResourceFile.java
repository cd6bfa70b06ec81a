// Stand-in for the APK expansion zip library: reads the entries of one or more zip files as one set (java.util.zip).
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 複数のzipをまとめて読む。後から加えたファイルの同名エントリが優先される。
 */
public class ZipResourceFile {

	/**
	 * zipのエントリ
	 */
	public static final class ZipEntryRO {
		final ZipFile mZipFile;
		final ZipEntry mEntry;

		ZipEntryRO(ZipFile zipFile, ZipEntry entry) {
			mZipFile = zipFile;
			mEntry = entry;
		}
	}

	/** エントリ名ごとのエントリ */
	private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	/**
	 * zipファイルを加える
	 */
	void addPatchFile(String zipFileName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFileName);
		for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			mEntries.put(entry.getName(), new ZipEntryRO(zipFile, entry));
		}
	}

	/**
	 * @param assetPath エントリ名
	 * @return エントリの中身、なければnull
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		return entry.mZipFile.getInputStream(entry.mEntry);
	}

	/**
	 * すべてのエントリ
	 */
	public ZipEntryRO[] getAllEntries() {
		return mEntries.values().toArray(new ZipEntryRO[mEntries.size()]);
	}
}
