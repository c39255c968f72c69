/*
 * A TextView that is always editable, moves its cursor with the arrow keys, shows no context menu
 * or fullscreen extract UI, and copies text from the native side into itself. Its static fields
 * (mode, activeView, settingText, selectionFlags) are shared by every instance. onKeyShortcut
 * turns a shortcut's character into a key code and sends it through libIO as two 20-byte records,
 * between libIO(7) and libIO(8). syncTextFromIme reads UTF-16LE text through libIO, pads it by
 * mode characters on each side, sets it on activeView, places the cursor and recomputes
 * selectionFlags.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class AVCoreTextView extends TextView {
	/**
	 * Number of padding characters added on each side of synced text; above 1 it also turns on the
	 * '.' or '*' end marker.
	 */
	public static int mode=0;
	/**
	 * Each constructor sets this through initView, so it holds the most recently built instance,
	 * and syncTextFromIme writes into it rather than into this.
	 */
	static AVCoreTextView activeView;
	public static Flags imeHelper=null;
	TextViewHolder inputHelper;
	public static void reservedC(){}
	/**
	 * Must be assigned before syncTextFromIme gets past its first checks, since that method
	 * dereferences it.
	 */
	public ImeEditableBuffer imeState =null;
	/**
	 * The cast holds because setText always forces BufferType.EDITABLE.
	 */
	public final Editable getEditable()  { return (Editable) super.getText(); }
	public AVCoreTextView(Context context) { super(context); initView(); }
	public AVCoreTextView(Context context, AttributeSet attrs) { super(context,attrs); initView(); }
	public AVCoreTextView(Context context, AttributeSet attrs, int defStyle) { super(context,attrs,defStyle); initView(); }
	public static void reservedD(){}
	private void initView() {
		activeView=this;
		setEditableFactory(new CoreEditableFactory(this));
		inputHelper= new TextViewHolder(this);
		// Important: Flag No Extract
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}	
	/**
	 * True only while syncTextFromIme is calling setText.
	 */
	public static boolean settingText=false;
	/**
	 * Bit 1 means the cursor is at the start and bit 2 means it is at the end; an empty text gets
	 * both, 3.
	 */
	public static int selectionFlags=0;
	/**
	 * Always clears bits 16, 32 and 64 of wasKeyDownFixes first; they are set again only for a
	 * collapsed cursor in mode 0. Example: sel=anc=0 with len=5 gives selectionFlags 1 and bits 16
	 * and 64; a range selection, or any mode other than 0, leaves 0.
	 */
	public static void updateSelectionFlags(int sel,int anc,int len) {
		MainGarleRaClass.wasKeyDownFixes&=~((16+32)+64);
		if ((mode==0)&&(sel==anc)) {
			selectionFlags=0;
			if (sel==0) {
				selectionFlags|=1;
				MainGarleRaClass.wasKeyDownFixes|=64+16;
			}
			if (sel==len) {
				MainGarleRaClass.wasKeyDownFixes|=32;
				selectionFlags|=2;
			}
		}
		else
			selectionFlags=0;
	}
	public static void reservedE(){}
	public static void reservedF(){}
	public static void reservedG(){}
	public static void reservedH(){}
	public static void reservedI(){}
	public static void reservedJ(){}
	@Override
	protected boolean getDefaultEditable() { return true; }
	@Override
	protected MovementMethod getDefaultMovementMethod() { return ArrowKeyMovementMethod.getInstance(); }
	@Override
	protected void onCreateContextMenu(ContextMenu menu) { }
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		boolean b=true;
		// A Ctrl chord can map to no character, so the meta-free character is used as the
		// fallback.
		int kc0=event.getUnicodeChar(event.getMetaState());
		if (kc0==0) 
			kc0 = event.getUnicodeChar(0);
		int ic= MainGarleRaClass.GetKeyCodeFromUniCode(kc0);
		// The event is consumed only when the character maps to a key code; otherwise the default
		// handling decides. Example: with Shift and Alt held, flags becomes 512|256|1024 = 1792.
		if (ic!= 0) {
			AndroidVersionClass.lastStatus=10;
			MainGarleRaClass.wasKeyDownFixes&=~128;
			MainGarleRaClass.libIO(7, 0, null);
			byte be[]=new byte[20];
			int flags=512;
			if (event.isShiftPressed())
				flags|=256;
			if (event.isAltPressed())
				flags|=1024;
			// Record layout: dword 0 is the record kind (4, then 5), dword 4 the key code, 8 the
			// flags, 12 the character, 16 the constant 1.
			MainGarleRaClass.putDword(be, 4, ic);
			MainGarleRaClass.putDword(be, 8, flags);
			MainGarleRaClass.putDword(be, 12, kc0);
			MainGarleRaClass.putDword(be, 16, 1);
			MainGarleRaClass.waitForServerResponse(9,true);
			MainGarleRaClass.putDword(be, 0, 4);
			MainGarleRaClass.libIO(6, 20, be);
			MainGarleRaClass.putDword(be, 0, 5);
			MainGarleRaClass.libIO(6, 20, be);
			MainGarleRaClass.libIO(8, 0, null);
		}
		else
			b=super.onKeyShortcut(keyCode,event);
		return b;
	}
	@Override
	public void setText(CharSequence text,BufferType type) {
		super.setText(text, BufferType.EDITABLE);
	}
	@Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
		// Only MARQUEE is rejected; every other mode passes through to TextView.
		if (ellipsis == TextUtils.TruncateAt.MARQUEE) {throw new IllegalArgumentException("");}
		super.setEllipsize(ellipsis);
	}
	boolean pending=false;
	/**
	 * Stops a nested syncTextFromIme on this instance while one is already running.
	 */
	private boolean updating=false;
	final void syncTextFromIme() {
		if (MainGarleRaClass.bImeCommunicationDisabled)
			return;
		// While bit 128 is set, nothing is read; a non-empty view only marks imeState dirty.
		// onKeyShortcut clears this bit.
		if ((MainGarleRaClass.wasKeyDownFixes&128)!=0) {
			if (length()>0) {
				AndroidVersionClass.lastStatus=0;
				imeState.dirty=true;
			}
			return;
		}
		if (MainGarleRaClass.bMainFocus&&(activeView!=null)&&(!updating)) {
			if (MainGarleRaClass.libIO(71, 0, null)==0) {
				updating=true;
				// Text is read only when the lock handshake returns 4; libIO(25) and the reset of
				// updating run either way.
				if (AndroidVersionClass.checkLockLevel()==4) {
					// The returned count is in UTF-16 units and is doubled to bytes; 4 more bytes
					// carry the selection start, read as a dword at offset len.
					int len=MainGarleRaClass.libIO(72, 1, new byte[] {1});
					len<<=1;
					byte[] buffer=new byte[len+4];
					buffer[0]=1;
					MainGarleRaClass.libIO(73, len+4, buffer);
					Editable.Factory factory = Editable.Factory.getInstance();
					int selstart=MainGarleRaClass.getDword(buffer,len);
					String marker;
					String bef=new String("");
					String aft=new String("");
					// Bit 30 of the selection start is always stripped; only with mode above 1
					// does it pick '.' over '*' as the marker.
					if (mode>1) {
						if ((selstart&(1<<30))!=0) {
							selstart&=~(1<<30);
							marker=new String(".");
						}
						else
							marker=new String("*");
					}
					else {
						selstart&=~(1<<30);
						marker=new String(" ");
					}
					// pad the text on both sides with 'mode' characters, the marker at the outer ends
					for (int i=0;i<mode;i++) {
						if (i==0)
							bef=bef+marker; else
							bef=bef+" ";
						if (i==mode-1)
							aft=aft+marker; else
							aft=aft+" ";
					}
					// Replace LF with CR
					for (int i=0;i<len;i+=2)
						if ((buffer[i]==10)&&(buffer[i+1]==0))
							buffer[i]=13;
					String item=bef;
					try { item=item+new String(buffer,0,len,"UTF-16LE"); } catch (UnsupportedEncodingException u) {}
					item=item+aft;
					settingText=true;
					activeView.setText(factory.newEditable(item));
					settingText=false;
					if (item.compareTo(activeView.getText().toString())==0) {
						// The cursor shifts right by the padding. Example: mode 2 and selstart 5
						// give sel1 7; mode 1 and selstart -1 give sel1 0, which clears the text
						// before the cursor is set to 0.
						int sel1=selstart+mode;
						// cursor at or before the start: clear the text
						if ((mode>0)&&(sel1<=0)) {
							AndroidVersionClass.lastStatus=8;
							factory = Editable.Factory.getInstance();
							activeView.setText(factory.newEditable(""));
						}
						Selection.setSelection((Editable) activeView.getText(), sel1);
						AVCoreTextView.updateSelectionFlags(sel1, sel1,activeView.getText().length() );
					}
					imeState.dirty=true;
					imeState.dirty=false;
				}
				else
					 AndroidVersionClass.writeDebugLog(false,2, "TWK Lock Error 01!");
				MainGarleRaClass.libIO(25, 0, null);
				AndroidVersionClass.lastStatus=0;
				updating=false;
			}
		}
    }   
}
