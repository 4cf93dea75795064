/*
 * Turns the networks known for the phone's numbers into contact data in three independent passes:
 * symbols drawn into contact photos, a marked line in contact notes, and a custom label on mobile
 * numbers. schreiben reads every phone row once and looks each number up with
 * DatabaseHelper.getNetzFromDB. It groups the rows whose network starts with a known code by raw
 * contact id, and the changed preference key, or null for all, picks which passes run on that
 * data. Each pass can also undo itself. The photo pass keeps every untouched original in a private
 * file, so a later restore or a second insert starts from it.
 */
package io.dro.zielnetz;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schreibt die Zielnetze in die Kontakte des Telefons, wie die Einstellungen es sagen: Netzsymbole
 * ins Kontaktfoto ("foto", Farbe "NetzfarbeInPhoto"), eine Notiz mit den Netzen der Nummern
 * ("notizen") und das Netz in die Bezeichnung einer Handynummer ("nummernbezeichnung"). Die Netze
 * kennt CONTACTS (DatabaseHelper.getNetzFromDB), Nummern ohne bekanntes Netz bleiben wie sie sind.
 * Das Originalfoto bleibt als Datei "kontaktfoto_<raw_contact_id>" erhalten (leer: ohne Foto), bis
 * "Wiederherstellen" es zurueckschreibt.
 */
public class KontaktNetze {

	/**
	 * Marks the app's own note line; notizen drops every line starting with this before appending
	 * a fresh one, so repeated runs replace the line rather than stack it.
	 */
	private static final String NOTIZ = "Zielnetz: ";
	/**
	 * A label the app wrote is "(" + network + this; bezeichnungen recognises its own labels by
	 * that opening bracket and this ending.
	 */
	private static final String MOBIL = ") Mobil";
	/**
	 * Saved originals are named this prefix plus the raw contact id, e.g. kontaktfoto_42; the
	 * restore pass parses the id back from the file name.
	 */
	private static final String FOTO = "kontaktfoto_";
	/**
	 * Only the first two characters of a network are compared with these codes; symbol has
	 * drawables for five of them, so IN and SO contacts get a note but no photo symbol.
	 */
	private static final List<String> BEKANNT = Arrays.asList("D1", "D2", "EP", "O2", "FN", "IN", "SO");

	private final Context context;
	private final ContentResolver resolver;
	private final SharedPreferences prefs;

	public KontaktNetze(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * key null: alle drei Einstellungen, sonst nur die geaenderte; nur der Klick auf "foto"
	 * meldet den Fortschritt an den Dialog von FotoAnzeigePreference
	 */
	public synchronized void schreiben(String key) {
		// alle Nummern {data _id, nummer, typ, bezeichnung, netz mit anbieter}; je raw_contact_id
		// die mit bekanntem Netz
		List<String[]> nummern = new ArrayList<String[]>();
		// LinkedHashMap keeps the cursor's order, so contacts are processed and their numbers
		// joined in the order the provider returned them.
		Map<Long, List<String[]>> kontakte = new LinkedHashMap<Long, List<String[]>>();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.RAW_CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, null);
		while (c.moveToNext()) {
			String netz = DatabaseHelper.getInstance().getNetzFromDB(c.getString(2), true);
			// The type stays a string here and is parsed only in bezeichnungen.
			String[] nummer = new String[] { c.getString(0), c.getString(2), c.getString(3), c.getString(4), netz };
			nummern.add(nummer);
			// Numbers with an unknown or too short network stay in nummern, since bezeichnungen
			// must still be able to reset a label written earlier, but they never reach kontakte;
			// e.g. a result starting "D1" is kept, an empty one is not.
			if (netz.length() < 2 || !BEKANNT.contains(netz.substring(0, 2)))
				continue;
			// A raw contact with several known numbers collects all of them under one key.
			if (!kontakte.containsKey(c.getLong(1)))
				kontakte.put(c.getLong(1), new ArrayList<String[]>());
			kontakte.get(c.getLong(1)).add(nummer);
		}
		c.close();
		// Progress is reported only for a change of the foto setting itself; the full run at
		// service start passes false.
		if (key == null || key.equals("foto"))
			fotos(kontakte, key != null);
		if (key == null || key.equals("notizen"))
			notizen(kontakte, prefs.getBoolean("notizen", true));
		if (key == null || key.equals("nummernbezeichnung"))
			bezeichnungen(nummern, prefs.getBoolean("nummernbezeichnung", false));
	}

	/**
	 * Netzsymbole einfuegen (aus dem Original neu zusammengesetzt) oder die Originale zurueck
	 */
	private void fotos(Map<Long, List<String[]>> kontakte, boolean fortschritt) {
		// einmal gelesen, damit ein Lauf ganz einfuegt oder ganz wiederherstellt
		boolean einfuegen = prefs.getBoolean("foto", false);
		// When inserting, the ids are the contacts with known networks; when restoring, they come
		// from the saved files, so a contact whose number lost its network is restored too.
		List<Long> ids = new ArrayList<Long>();
		if (einfuegen)
			ids.addAll(kontakte.keySet());
		else
			for (String name : context.fileList())
				if (name.startsWith(FOTO))
					ids.add(Long.valueOf(name.substring(FOTO.length())));
		// The total is stored before the loop so the dialog can show done out of total while
		// aktuelleFotoId counts up.
		if (fortschritt)
			prefs.edit().putInt("AnzahlKontakte", ids.size()).commit();
		for (int i = 0; i < ids.size(); i++) {
			// Each contact has its own try, so one failing provider call or file skips only that
			// contact and progress still advances.
			try {
				File original = context.getFileStreamPath(FOTO + ids.get(i));
				if (einfuegen) {
					// The original is saved only on the first insert; later inserts read this file
					// instead of the photo that already carries symbols, so symbols never stack.
					// No photo is saved as an empty file.
					if (!original.exists())
						dateiSchreiben(original, fotoLesen(ids.get(i)));
					fotoSchreiben(ids.get(i), mitSymbolen(dateiLesen(original), kontakte.get(ids.get(i))));
				} else {
					// An empty saved file makes fotoSchreiben delete the photo row, matching a
					// contact that had no photo. An exception here skips the delete, so the file
					// stays for the next restore.
					fotoSchreiben(ids.get(i), dateiLesen(original));
					original.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fortschritt)
				prefs.edit().putInt("aktuelleFotoId", i + 1).commit();
		}
		if (fortschritt)
			prefs.edit().putLong("Fotosfertig", System.nanoTime()).commit();
	}

	/**
	 * Reads the colour setting on every call and decodes a fresh bitmap; codes without a drawable
	 * return null, which mitSymbolen skips.
	 */
	private Bitmap symbol(String netz) {
		boolean weiss = prefs.getString("NetzfarbeInPhoto", "farbig").equals("weiß");
		if (netz.startsWith("D1"))
			return BitmapFactory.decodeResource(context.getResources(), weiss ? R.drawable.d1_white_30px : R.drawable.d1_32px);
		if (netz.startsWith("D2"))
			return BitmapFactory.decodeResource(context.getResources(), weiss ? R.drawable.d2_white_30px : R.drawable.d2_32px);
		if (netz.startsWith("EP"))
			return BitmapFactory.decodeResource(context.getResources(), weiss ? R.drawable.ep_white_30px : R.drawable.ep2_32px);
		if (netz.startsWith("O2"))
			return BitmapFactory.decodeResource(context.getResources(), weiss ? R.drawable.o2_white_30px : R.drawable.o2_32px);
		if (netz.startsWith("FN"))
			return BitmapFactory.decodeResource(context.getResources(), weiss ? R.drawable.festnetz_white_32px : R.drawable.festnetz_32px);
		return null;
	}

	/**
	 * die Symbole der Netze nebeneinander unten links ins Foto, ohne Foto die Symbole allein
	 */
	private byte[] mitSymbolen(byte[] original, List<String[]> nummern) {
		List<Bitmap> symbole = new ArrayList<Bitmap>();
		List<String> netze = new ArrayList<String>();
		for (String[] nummer : nummern) {
			// Cutting to two characters works because kontakte holds only networks of at least
			// that length.
			String netz = nummer[4].substring(0, 2);
			// One symbol per distinct network: two D1 numbers give a single symbol.
			if (netze.contains(netz))
				continue;
			netze.add(netz);
			Bitmap symbol = symbol(netz);
			if (symbol != null)
				symbole.add(symbol);
		}
		// With no drawable to add, the original bytes go back unchanged, not re-encoded.
		if (symbole.isEmpty())
			return original;
		// The strip is as wide as all symbols together and as high as the tallest, e.g. two 32 by
		// 32 symbols give 64 by 32.
		int breite = 0, hoehe = 0;
		for (Bitmap s : symbole) {
			breite += s.getWidth();
			hoehe = Math.max(hoehe, s.getHeight());
		}
		// Without an original the result is a transparent bitmap exactly the strip's size;
		// otherwise the decoded photo is copied, because a Canvas can draw only into a mutable
		// bitmap.
		Bitmap foto = original.length == 0 ? Bitmap.createBitmap(breite, hoehe, Bitmap.Config.ARGB_8888) : BitmapFactory.decodeByteArray(original, 0, original.length).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(foto);
		int x = 0;
		for (Bitmap s : symbole) {
			// Symbols sit on the photo's bottom edge: in a 64 px high photo a 32 px symbol starts
			// at y = 32, placed left to right from x = 0.
			canvas.drawBitmap(s, x, foto.getHeight() - s.getHeight(), null);
			x += s.getWidth();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The result is PNG whatever format the original had.
		foto.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private byte[] fotoLesen(long rawId) {
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] { String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE }, null);
		// No photo row and a null blob both become an empty array, the value the rest of the class
		// uses for no photo.
		byte[] foto = c.moveToFirst() && c.getBlob(0) != null ? c.getBlob(0) : new byte[0];
		c.close();
		return foto;
	}

	/**
	 * leeres Foto: die Fotozeile geht, sonst wird sie geaendert oder angelegt
	 */
	private void fotoSchreiben(long rawId, byte[] foto) {
		String auswahl = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
		String[] werte = new String[] { String.valueOf(rawId), Photo.CONTENT_ITEM_TYPE };
		if (foto.length == 0) {
			resolver.delete(Data.CONTENT_URI, auswahl, werte);
			return;
		}
		ContentValues v = new ContentValues();
		v.put(Photo.PHOTO, foto);
		// Update first; when no photo row matched, the raw contact id and mime type are added to
		// the same values and a row is inserted.
		if (resolver.update(Data.CONTENT_URI, v, auswahl, werte) == 0) {
			v.put(Data.RAW_CONTACT_ID, rawId);
			v.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	private static byte[] dateiLesen(File datei) throws Exception {
		// Reads the whole file into one array sized by its length, looping because read may return
		// fewer bytes than asked.
		byte[] inhalt = new byte[(int) datei.length()];
		FileInputStream in = new FileInputStream(datei);
		int gelesen = 0;
		while (gelesen < inhalt.length)
			gelesen += in.read(inhalt, gelesen, inhalt.length - gelesen);
		in.close();
		return inhalt;
	}

	private static void dateiSchreiben(File datei, byte[] inhalt) throws Exception {
		FileOutputStream out = new FileOutputStream(datei);
		out.write(inhalt);
		out.close();
	}

	/**
	 * eine Zeile "Zielnetz: <nummer> <netz>, ..." in der Notiz jedes Kontakts; aus nimmt sie
	 * wieder heraus
	 */
	private void notizen(Map<Long, List<String[]>> kontakte, boolean an) {
		// Maps raw contact id to its note row's _id and text, a null note read as empty; a contact
		// with several note rows keeps the last one read.
		Map<Long, String[]> notizen = new LinkedHashMap<Long, String[]>();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.RAW_CONTACT_ID, Note.NOTE }, Data.MIMETYPE + "=?", new String[] { Note.CONTENT_ITEM_TYPE }, null);
		while (c.moveToNext())
			notizen.put(c.getLong(1), new String[] { c.getString(0), c.getString(2) == null ? "" : c.getString(2) });
		c.close();
		// Every contact that has a note is checked, so switching off strips the line everywhere;
		// when on, contacts with known networks but no note are added.
		List<Long> ids = new ArrayList<Long>(notizen.keySet());
		if (an)
			for (Long id : kontakte.keySet())
				if (!ids.contains(id))
					ids.add(id);
		for (Long id : ids) {
			// The text is rebuilt without empty lines and without the old app line, e.g. a note of
			// "Hallo", an empty line and an old app line becomes just "Hallo".
			String text = "";
			for (String zeile : (notizen.containsKey(id) ? notizen.get(id)[1] : "").split("\n"))
				if (zeile.length() > 0 && !zeile.startsWith(NOTIZ))
					text += (text.length() > 0 ? "\n" : "") + zeile;
			if (an && kontakte.containsKey(id)) {
				// Entries are number, space, network, separated by a comma and a space, so two
				// numbers give "Zielnetz: <nummer> <netz>, <nummer> <netz>".
				String netze = "";
				for (String[] nummer : kontakte.get(id))
					netze += (netze.length() > 0 ? ", " : "") + nummer[1] + " " + nummer[4];
				text += (text.length() > 0 ? "\n" : "") + NOTIZ + netze;
			}
			// A contact without a note row gets one only when there is text to write.
			if (!notizen.containsKey(id)) {
				if (text.length() == 0)
					continue;
				ContentValues v = new ContentValues();
				v.put(Data.RAW_CONTACT_ID, id);
				v.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				v.put(Note.NOTE, text);
				resolver.insert(Data.CONTENT_URI, v);
			} else if (text.length() == 0) {
				// A note left empty is deleted instead of kept as an empty row.
				resolver.delete(Data.CONTENT_URI, Data._ID + "=?", new String[] { notizen.get(id)[0] });
			} else if (!text.equals(notizen.get(id)[1])) {
				// Unchanged text is not written back, so a repeated run does no provider writes.
				ContentValues v = new ContentValues();
				v.put(Note.NOTE, text);
				resolver.update(Data.CONTENT_URI, v, Data._ID + "=?", new String[] { notizen.get(id)[0] });
			}
		}
	}

	/**
	 * Handynummern bekommen "(<netz anbieter>) Mobil" als eigene Bezeichnung; aus wird daraus
	 * wieder der Typ Mobil
	 */
	private void bezeichnungen(List<String[]> nummern, boolean an) {
		for (String[] nummer : nummern) {
			// The type comes as a string from the cursor; a null type becomes -1 and so matches
			// neither mobile nor custom.
			int typ = nummer[2] == null ? -1 : Integer.parseInt(nummer[2]);
			// A custom label shaped "(...) Mobil" is taken as one this class wrote.
			boolean eigene = typ == Phone.TYPE_CUSTOM && nummer[3] != null && nummer[3].startsWith("(") && nummer[3].endsWith(MOBIL);
			// Only mobile numbers and the app's own labels are touched; other types and user
			// labels stay as they are.
			if (typ != Phone.TYPE_MOBILE && !eigene)
				continue;
			String netz = nummer[4];
			ContentValues v = new ContentValues();
			// Labels go only to the four codes checked here; FN and any other network fall through
			// to the reset branch.
			if (an && (netz.startsWith("D1") || netz.startsWith("D2") || netz.startsWith("EP") || netz.startsWith("O2"))) {
				// Already labelled with the current network: no write.
				if (("(" + netz + MOBIL).equals(nummer[3]))
					continue;
				v.put(Phone.TYPE, Phone.TYPE_CUSTOM);
				v.put(Phone.LABEL, "(" + netz + MOBIL);
			} else if (eigene) {
				// Setting off, or a network that no longer qualifies: an own label goes back to
				// plain TYPE_MOBILE with the label cleared, while a plain mobile number is left
				// alone.
				v.put(Phone.TYPE, Phone.TYPE_MOBILE);
				v.putNull(Phone.LABEL);
			} else
				continue;
			resolver.update(Data.CONTENT_URI, v, Data._ID + "=?", new String[] { nummer[0] });
		}
	}
}
