/*
 * Fills a contact row's view with the contact's name, last phone number and a rounded photo, all
 * from the contacts provider while the item is built. The constructor stores the fields and, only
 * when pIsContact is true, queries the phone numbers, sets both texts, then loads the contact
 * photo or a bundled picture and shows it through getRoundedCornerBitmap. Rounding and scaling
 * sizes come from CConverter.turnDpToPx, so they follow screen density.
 */
package com.zalrivex.airapps;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class represents one contact item shown in a view
 */
public class CContactsItem {
	/** Context and Data */
    Context mContext;
	long contactId;
	String name;
	Bitmap bitmap;
	String mNumber;
	View view;
	boolean isContact = false;
	
	public CContactsItem(final Context pContext, final View pView, final long pContactId, final String pName, final boolean pIsContact) {
		contactId = pContactId;
		name = pName;
		mContext = pContext;
		view = pView;
		isContact = pIsContact;
		
		// The Runnable is invoked through run(), so it executes on the calling thread and the
		// constructor returns only after the views are filled.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (pIsContact) {
					ImageView image = (ImageView)view.findViewById(R.id.v_imageview);

					TextView v_name = (TextView)view.findViewById(R.id.v_text);
					
					TextView v_number = (TextView)view.findViewById(R.id.v_secondarytext);
					
					ContentResolver cr = pContext.getContentResolver();
					
					// Selects every column of the phone rows whose CONTACT_ID equals contactId;
					// the id is concatenated into the selection string, so no selection arguments
					// are passed.
					Cursor phoneCursor_number = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							  null,
							  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
							  null, null);
					
			        // When the contact has several numbers, each pass overwrites mNumber, so the
			        // last row's number is shown; with no rows mNumber stays null on a new item.
			        while (phoneCursor_number.moveToNext()) {
			        	mNumber = phoneCursor_number.getString(phoneCursor_number.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        }
			        phoneCursor_number.close();
			        
			        v_name.setText(name);
			        v_number.setText(mNumber);
			        
					bitmap = null;
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

					// A photo stream is decoded, scaled to a 30dp square (90 px at density 3.0)
					// and rounded; without one, the bundled contact picture is rounded at its own
					// size.
					if (input != null)
					{
						int sizePx = CConverter.turnDpToPx(mContext, 30);
						Bitmap photoBitmap = BitmapFactory.decodeStream(input);
						try {
							input.close();
						} catch (IOException e) {
						}
					    Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, sizePx, sizePx, false);
					    bitmap = getRoundedCornerBitmap(scaledBitmap);
					}
					else
					{
						Bitmap defaultBitmap = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_contact_picture);
						bitmap = getRoundedCornerBitmap(defaultBitmap);
					}
					image.setImageBitmap(bitmap);
				}

			}
		}); t.run();
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric string; otherwise the
	 * millisecond count is formatted with Android's DateFormat pattern.
	 */
	public static String convertDate(String dateInMilliseconds, String dateFormat) {
		return DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();
	}
	
	/**
	 * Rounds a bitmap
	 * @param bitmap Bitmap
	 * @return Rounded Bitmap
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    // Paints an opaque rounded rectangle with a 30dp corner radius on a transparent ARGB
	    // bitmap of the source's size, then draws the source with SRC_IN so only pixels inside the
	    // rectangle keep the source's colors.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	                   bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = CConverter.turnDpToPx(mContext, 30);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}
}
