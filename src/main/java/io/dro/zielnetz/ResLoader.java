/*
 * Downloads a zip from the given URL and unpacks its entries under Zielnetz/Resources/<name> on
 * external storage, the name being the URL's last path segment without ".zip".
 */
package io.dro.zielnetz;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * laedt die Laenderdaten <ISO>.zip und entpackt sie nach Zielnetz/Resources/<ISO> auf dem externen
 * Speicher, wo Locationing.isLanguageInstalled sie sucht
 */
public class ResLoader {

	Context mContext;

	public ResLoader(Context c) {
		mContext = c;
	}

	/**
	 * @return true wenn entpackt, false bei Fehlerantwort des Servers oder wenn der Download kein
	 *         zip ist
	 */
	public boolean loadResources(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(4000);
		conn.setReadTimeout(4000);
		// Only HTTP connections are checked for status 200; other URL schemes go straight to
		// reading.
		if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK)
			return false;
		String name = new File(url.getPath()).getName();
		// E.g. a path ending in DE.zip gives the folder DE; a name without ".zip" is used as is.
		String iso = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
		File ziel = new File(Environment.getExternalStorageDirectory() + "/Zielnetz/Resources/" + iso);
		boolean entpackt = false;
		ZipInputStream zip = new ZipInputStream(conn.getInputStream());
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zip.getNextEntry()) != null) {
				File datei = new File(ziel, entry.getName());
				if (entry.isDirectory()) {
					datei.mkdirs();
				} else {
					// Parent folders are created for each file, since a file entry may come
					// without its own directory entry.
					datei.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(datei);
					try {
						int n;
						while ((n = zip.read(buffer)) > 0)
							out.write(buffer, 0, n);
					} finally {
						out.close();
					}
				}
				entpackt = true;
			}
		} finally {
			zip.close();
		}
		// True once any entry was unpacked; a stream with no zip entries yields false.
		return entpackt;
	}
}
