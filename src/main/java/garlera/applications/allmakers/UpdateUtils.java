/*
 * Static helpers bound to the running activity MainGarleRaClass.thisClass. They format a timestamp
 * in the device's locale and post name, email and country as an HTTP form. They also read screen
 * and keyboard configuration, show toasts and messages, and manage files under the cache
 * directory.
 */
package garlera.applications.allmakers;

import android.content.res.Configuration;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class UpdateUtils
{
	public static String formatTimestamp(long timestamp)
	{
		Date date = new Date(timestamp);
			
		// Builds "<weekday>, <date> | <time>" from the device's own date and time formats.
		String result = new StringBuilder().append(DateFormat.format("E,", date)).toString();					
		result += " " + DateFormat.getDateFormat(MainGarleRaClass.thisClass).format(date);			
		result += " | " + DateFormat.getTimeFormat(MainGarleRaClass.thisClass).format(date);

		return result;
	}
	
	public static HttpResponse sendUpdateRequest(String name, String email, String country)
	{
		HttpClient httpClient = new DefaultHttpClient();				
		// the server is the setting planmaker.update.url (a system property), else the vendor's
		HttpPost httpPost = new HttpPost(System.getProperty("planmaker.update.url", "https://www.vendor.example/cgi-local/update.py"));
		HttpResponse response = null;
		
		try
		{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);					
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));					
			params.add(new BasicNameValuePair("country", country));
				
			httpPost.setEntity( new UrlEncodedFormEntity(params) );
		
			// Returns null when form encoding or the request throws, so callers must check before
			// reading the response.
			response = httpClient.execute(httpPost);
		}	
		catch (ClientProtocolException e) {}
		catch (IOException e) {}
		
		return response;
	}	
	
	public static void showMessage(String title)
	{
		DialogFactory.showMessage(Gravity.TOP, "", title, true);
	}
	
	public static boolean isTabletScreen()
	{
		// Both the LARGE and XLARGE size classes count as a tablet.
		boolean xlarge = ((MainGarleRaClass.thisClass.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((MainGarleRaClass.thisClass.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			
		if (xlarge == true || large == true)
		{
			return true;
		}
				
		return false;
	}
	
	/**
	 * Deletes the contents of path but not path itself. Returns false for null or for a path that
	 * can't be listed, such as a plain file, and true for an empty directory.
	 */
	public static boolean deleteRecursively(File path)
	{	
		boolean success = false;
			
		if (path != null)
		{
			File[] children = path.listFiles();
	
			if (children != null)
			{
				success = true;
	
				for(File child: children)
				{
					// Subdirectories are emptied first so that their own delete can succeed; the
					// recursive result is ignored, and only child.delete decides.
					if (child.isDirectory()) deleteRecursively(child);
					
					// After the first failed delete, success is false and the && skips further
					// delete calls, so later children remain.
					if (success == true && child.delete()) success = true; else success = false;
				}
			}
		}
		
		return success;
	}

	public static void showDebugToast(String msg)
	{
	    boolean isDebugOn = false;
	    
	    int mask = 0x8000;
	    	
	    // A toast appears only when bit 0x8000 of debugType is set.
	    if ((MainGarleRaClass.debugType & mask) != 0) isDebugOn = true;

	    if (isDebugOn == true) Toast.makeText( MainGarleRaClass.thisClass, msg, Toast.LENGTH_LONG ).show();	    
	}
	
	public static boolean hasNoHardwareKeyboard()
	{
		// Returns true whenever the configuration reports any keyboard type other than
		// KEYBOARD_NOKEYS.
		return MainGarleRaClass.thisClass.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}
	
	public static File createTempFile(String filename) throws IOException
	{
		boolean success = true;
		
		// The directory name is a random number from 0 to 9999 under the cache directory.
		int rand = (int)(Math.random() * 10000);
		
		File f;
		
		File cache = new File(MainGarleRaClass.thisClass.getCacheDir().getAbsolutePath() + "/" + rand);
		
		// canWrite is false for a directory that does not exist yet, so mkdir creates it; an
		// existing writable directory is reused.
		if (!cache.canWrite())
		{
			if ( !cache.mkdir() ) success = false;
		}

		if (success == true)
		{
			f = new File(cache, filename);
	
			// Returns null when the directory can't be made or the file already exists; an
			// IOException from createNewFile propagates.
			if ( !f.createNewFile() )
			{
				f = null;
			}
		}
		else f = null;
		
		return f;
	}
}
