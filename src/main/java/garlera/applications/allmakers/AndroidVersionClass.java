/*
 * Static helpers on top of AVCoreTextView: KeyEvent constants and the Ctrl meta flag, a file-based
 * debug log, SDK tier checks, the lock handshake that AVCoreTextView.syncTextFromIme needs,
 * pinch-gesture forwarding, a focus helper, and byte-to-string encoding. Pinch tracking keeps its
 * state in MainGarleRaClass's static fields (multiId1, multiId2, bMultiTouch, mtLastLine) across
 * calls. encodeBytes and decodeBytes choose the same SDK branch, so a string must be decoded on
 * the same tier that encoded it.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class AndroidVersionClass extends AVCoreTextView {
	public AndroidVersionClass(Context context) { super(context); }
	public AndroidVersionClass(Context context, AttributeSet attrs) { super(context,attrs); }
	public AndroidVersionClass(Context context, AttributeSet attrs, int defStyle) {super(context,attrs,defStyle); }
	/**
	 * Set for good after the first IOException, so every later log call returns at once.
	 */
	static boolean logDisabled=false;
	public static int lastStatus=0;
	/**
	 * These getters give constants from the KeyEvent API to other code.
	 */
	static int getKeyMoveHome() { return KeyEvent.KEYCODE_MOVE_HOME; }
	static int getKeyMoveEnd() { return KeyEvent.KEYCODE_MOVE_END; }
	/**
	 * Reads the stored metaKeyState, not any live event.
	 */
	static boolean isCtrlMetaPressed() { return (MainGarleRaClass.metaKeyState&KeyEvent.META_CTRL_ON)!=0; }
	static int getCtrlMetaFlag() { return KeyEvent.META_CTRL_ON; }	
	static int getFlag8192() { return 8192; }
	static int getFlag16384() { return 16384; }
	static int getKeyPageUp() { return KeyEvent.KEYCODE_PAGE_UP; }
	static int getKeyPageDown() { return KeyEvent.KEYCODE_PAGE_DOWN; }
	static int getKeyCtrlLeft() { return KeyEvent.KEYCODE_CTRL_LEFT; }
	static int getKeyCtrlRight() { return KeyEvent.KEYCODE_CTRL_RIGHT; }
	static int getKeyForwardDel() { return KeyEvent.KEYCODE_FORWARD_DEL; }
	/**
	 * A what of 0 skips the mask test, and bit 256 of debugType silences everything. FileWriter
	 * gets !append, so passing false appends and true truncates. Each line begins with the
	 * milliseconds since appStartTime.
	 */
	public static void writeDebugLog(boolean append,int what,String l) {
		if (logDisabled)
			return;
		if ((what!=0)&&((MainGarleRaClass.debugType&what)==0))
			return;
		try {
			if ((MainGarleRaClass.debugType&256)!=0)
				return;
			FileWriter fw= new FileWriter("/sdcard/jdbg.txt",!append);
			PrintWriter out = new PrintWriter(fw);
			out.println((SystemClock.uptimeMillis()-MainGarleRaClass.appStartTime)+" >;< "+l);
			out.flush();
			out.close();
		}
		catch (IOException e) { logDisabled=true; }
    }
	/**
	 * Maps a threshold onto a platform level: 300 and up needs GINGERBREAD_MR1, 220 FROYO, 201
	 * ECLAIR_0_1, 200 ECLAIR, 160 DONUT; below 160 it is always false.
	 */
	private static boolean isSdkAtLeast(int required) {
		if (required>=300)
			return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1);
		if (required>=220)
			return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO);
		if (required>=201)
			return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR_0_1);
		if (required>=200)
			return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR);
		if ((required>=160))
			return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.DONUT);
		return false;
	}
	/**
	 * Returns 0 without any handshake if libIO(61) gives 0 or if renderThread or smIdle is null.
	 * Otherwise it asks once and, if the answer is below 4, resets pendingFlushTime, sends
	 * libIO(59) and waits again. AVCoreTextView treats only 4 as success.
	 */
	public static int checkLockLevel() {
		int ret=0;
		AndroidVersionClass.writeDebugLog(false,2, "LockMeStart");
		if (MainGarleRaClass.libIO(61, 0, null)==0) {
			AndroidVersionClass.writeDebugLog(false,2, "LockMeCalligrapherDisabled-GoingOut");
			return ret;
		}
		if ((FrameGarleRaClass.renderThread==null)||(MainGarleRaClass.smIdle==null))
		{
			AndroidVersionClass.writeDebugLog(false,2, "LockMeOut2: "+ret);
			return ret;
		}
		AndroidVersionClass.writeDebugLog(false,2, "LockMeLevelA-In");
		MainGarleRaClass.libIO(24, 0, null);
		ret=MainGarleRaClass.waitForServerResponse(9,false);
		AndroidVersionClass.writeDebugLog(false,2, "LockMeLevelA-Out: "+ret);
		if (ret<4) {
			AndroidVersionClass.writeDebugLog(false,2, "LockMeLevelB-In: "+ret);
			FrameGarleRaClass.pendingFlushTime=0;
			MainGarleRaClass.libIO(59, 1, new byte[] {5|1|4});
			ret=MainGarleRaClass.waitForServerResponse(9,false);
			AndroidVersionClass.writeDebugLog(false,2, "LockMeLevelB-Out: "+ret);
		}
		AndroidVersionClass.writeDebugLog(false,2, "LockMeOut1: "+ret);
		return ret;
	}
	/**
	 * Needs ECLAIR. A pinch starts only when neither ID is tracked and exactly two pointers are
	 * down, and it adopts indexes 0 and 1.
	 */
	static boolean handleMultiTouch(MotionEvent event,byte []be) {
		boolean ret=false;
		if (!isSdkAtLeast(200))
			return ret;
		if (((event.getAction()==MotionEvent.ACTION_DOWN)||
				(event.getAction()==MotionEvent.ACTION_MOVE))&&
				(event.getPointerCount()>=2)) {
			int wn1=-1,wn2=-1;
			if (MainGarleRaClass.bMultiTouch) {
				// While pinching, only MOVE events look up the tracked IDs; on DOWN both indexes
				// stay -1 and nothing is sent.
				if (event.getAction()==MotionEvent.ACTION_MOVE) 
					for (int i=0;i<event.getPointerCount();i++)  {						
						if (event.getPointerId(i)==MainGarleRaClass.multiId1)
							wn1=i;
						else
							if (event.getPointerId(i)==MainGarleRaClass.multiId2)
								wn2=i;
					}
			} else
				if ((MainGarleRaClass.multiId1==0)&&(MainGarleRaClass.multiId2==0)) {
					if (event.getPointerCount()==2) {
						wn1=0; wn2=1;
						MainGarleRaClass.multiId1=event.getPointerId(0);
						MainGarleRaClass.multiId2=event.getPointerId(1);
					}
				}
			if ((wn1!=-1)&&(wn2!=-1)) {
				int x1=(int)(event.getX(wn1));
				int y1=(int)(event.getY(wn1));
				int x2=(int)(event.getX(wn2));
				int y2=(int)(event.getY(wn2));
				// Pointer distance in pixels, truncated to an int.
				int new_Line=(int)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
				// Example at density 2: distances up to 40 px are ignored. mtLastLine is set only
				// when the pinch starts, so from a start of 200 px a move to 250 is swallowed
				// (under the 80 px tolerance) while 300 is sent.
				if (new_Line>(int)(20*MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density)) {						
					if (MainGarleRaClass.bMultiTouch) {
						int tolerance=(int)(40*MainGarleRaClass.thisClass.getResources().getDisplayMetrics().density);
						if (Math.abs(new_Line-MainGarleRaClass.mtLastLine)<tolerance) {
							ret=true; 
						}
					}
					if (!ret) {
						// A start sends kind 14 with the distance and midpoint (16 bytes); later
						// updates send kind 15 with just the distance (8 bytes).
						MainGarleRaClass.libIO(7, 0, null);
						MainGarleRaClass.putDword(be,4,new_Line);
						MainGarleRaClass.waitForServerResponse(9,true);
						if (MainGarleRaClass.bMultiTouch) {
							MainGarleRaClass.putDword(be, 0, 15);
							MainGarleRaClass.libIO(6, 8, be);
						}
						else {
							MainGarleRaClass.bMultiTouch = true;
							MainGarleRaClass.putDword(be, 0, 14);
							MainGarleRaClass.mtLastLine=new_Line;
							MainGarleRaClass.putDword(be,8,(x1+x2)>>1);
							MainGarleRaClass.putDword(be,12,(y1+y2)>>1);
							MainGarleRaClass.libIO(6, 16, be);
						}
						MainGarleRaClass.libIO(8, 0, null);
						return true;							
					}
				}
			}
		}
		// Below FROYO, or with one pointer left, both IDs are cleared; otherwise only the ID at
		// the action index is. bMultiTouch is not reset here.
		if (event.getAction()==MotionEvent.ACTION_UP) {
			if (!isSdkAtLeast(220)||(event.getPointerCount()<=1)) {
				MainGarleRaClass.multiId2=0; MainGarleRaClass.multiId1=0;
			} else {
				if (event.getPointerId(event.getActionIndex())==MainGarleRaClass.multiId1) {
					MainGarleRaClass.multiId1=0;
				} else
					if (event.getPointerId(event.getActionIndex())==MainGarleRaClass.multiId2) {
						MainGarleRaClass.multiId2=0;
					}
			}
		}
		return ret;
	}
	/**
	 * Points all four directions at one id, so D-pad focus from v always moves to that view.
	 */
	public static void setAllNextFocusIds(View v,int id) {
		v.setNextFocusRightId(id);
		v.setNextFocusLeftId(id);
		v.setNextFocusUpId(id);
		v.setNextFocusDownId(id);
	}
	/**
	 * From FROYO on this is Base64. Before that, each byte becomes two letters 'a' to 'p', low
	 * nibble first: 0x3C becomes "md".
	 */
	static String encodeBytes(byte []bu) {
		String o="";
		if (isSdkAtLeast(220))
			o=Base64.encodeToString(bu,Base64.DEFAULT);
		else {
			int i=0,len=bu.length;
			o="";
			for (i=0;i<len;i++) {
				char c1,c2;
				c1=(char)((bu[i]&15)+'a');
				c2=(char)(((bu[i]>>>4)&15L)+'a');
				o=o+c1;
				o=o+c2;
			}
		}
		return o;
	}
	/**
	 * The inverse of encodeBytes. The older branch reads letter pairs and drops an odd last
	 * character; "md" gives 12|(3<<4) = 0x3C.
	 */
	static byte[] decodeBytes(String s) {
		byte[] o=null;
		if (isSdkAtLeast(220))
			o=Base64.decode(s,Base64.DEFAULT);
		else {
			int i=0,j=0,len=s.length()>>1;
			o=new byte[len];
			for (j=0,i=0;i<len;i++) {
				o[i]=(byte)((s.charAt(j++)-'a')|((s.charAt(j++)-'a')<<4));
			}
		}
		return o;
	}
}
