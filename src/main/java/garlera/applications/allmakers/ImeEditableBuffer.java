/*
 * Backs an IME-facing text view with a span builder and pushes its text to the native side.
 * syncText works out the inner range p1..i, which excludes AVCoreTextView.mode framing characters
 * at each end. It reads the selection and composing span from the view's editable and, at lock
 * level 4, packs the text plus the positions relative to p1 and sends them with libIO code 74.
 * AndroidVersionClass.lastStatus is shared: any non-zero value blocks later syncs, and several
 * checks here set it. Each mutating override calls the superclass and then assigns dirty from
 * clean.
 */
package garlera.applications.allmakers;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.BaseInputConnection;

final class ImeEditableBuffer extends SpannableStringBuilder {

	final AVCoreTextView textView;
	boolean syncing = false;
	
	boolean clean = false;
	public boolean dirty = false;
	/**
	 * clean is false at construction, so dirty starts false.
	 */
	public ImeEditableBuffer(AVCoreTextView textView) {
		super();
		this.textView = textView;
		dirty = clean;
	}
	
	public final void syncText()
	{	
		if (MainGarleRaClass.bImeCommunicationDisabled) return;		
		// syncing blocks a nested call while a sync is already running, and dirty must be set for
		// any work to happen.
		if (!MainGarleRaClass.bMainFocus || !dirty || AndroidVersionClass.lastStatus != 0 || syncing) return;
		syncing = true;

		int p2 = 0;
		int p1 = 0;
		int i;
		
		i = 0;
		int textLength = length();
		if (textLength > 0) {
			MainGarleRaClass.wasKeyDownFixes &= ~0x80;
			// Any newline in the buffer sets status 2, and that skips the send below.
			for (int k=0; k < textLength; k++) if (charAt(k) == '\n') AndroidVersionClass.lastStatus = 2;
			if (AVCoreTextView.mode > 0) {
				p1 = getSpanStart(textView.inputHelper);
				p2 = getSpanEnd(textView.inputHelper);
				if (p1 != AVCoreTextView.mode) {
					// With framing, i is the last inner index. For textLength 10 and mode 2, a
					// span end above 8 gives i 8, and otherwise i is 7.
					if (p2 > textLength - AVCoreTextView.mode) i = textLength - AVCoreTextView.mode;
					else i = textLength - AVCoreTextView.mode - 1;
				} else {
					p1 = AVCoreTextView.mode;			
					if (p2 > textLength - AVCoreTextView.mode) i = textLength - AVCoreTextView.mode;
					else i = textLength - AVCoreTextView.mode - 1;
				}
			} else {
				i = textLength - 1;
				p1 = 0;
			}
			if (p1 < 0) {
				p1 = 0;
				AndroidVersionClass.lastStatus = 5;						
			}
			if (i >= textLength) {
				i = textLength-1;
				AndroidVersionClass.lastStatus = 6;					
			}
			// Setting i to p1-1 makes the range empty, because the character count i-p1+1 becomes
			// 0.
			if (i < p1) i = p1-1;						
		} else {
			// For an empty buffer with flag 0x80 set, the method returns early and releases
			// syncing. Otherwise i -1 and p1 0 describe zero characters.
			if ((MainGarleRaClass.wasKeyDownFixes & 0x80) != 0) { syncing = false; return; }
			i = -1;
			p1 = 0;
			p2 = 0;		
		}
		
		if (AndroidVersionClass.lastStatus == 0) {
			Editable myText = textView.getEditable();
			final int selStart = Selection.getSelectionStart(myText);
			final int selEnd = Selection.getSelectionEnd(myText);
			AVCoreTextView.updateSelectionFlags(selStart, selEnd, textLength);
			final int sCompose = BaseInputConnection.getComposingSpanStart(myText);
			final int eCompose = BaseInputConnection.getComposingSpanEnd(myText);				
			int pComposeStart = 0;
			int pComposeEnd = 0;
			// The composing range is reported relative to p1 only when it is non-empty and lies
			// wholly inside p1..i+1; otherwise both values stay 0.
			if (eCompose > sCompose && sCompose >= p1 && eCompose <= i+1) {
				pComposeStart = sCompose - p1;
				pComposeEnd = eCompose - p1;
			}			
			// Status 3 is set when the selection is a range, falls outside the inner text, or the
			// text is shorter than 2*mode-2, unless the range is empty. The send below still goes
			// ahead, because the status was checked earlier.
			if ((selStart != selEnd || selStart < p1 || selStart > i+1 || textLength < (AVCoreTextView.mode << 1) - 2) && i+1 != p1) AndroidVersionClass.lastStatus = 3;

			textView.pending = false;
			if (AndroidVersionClass.checkLockLevel() == 4) {
				// UTF-16LE text, then selection start, composing range, cursor and a trailing flag byte
				final int sz = (((i-p1+1) << 1) + 17);
				final byte[] data = new byte[sz];
				p2 = ((i-p1+1) << 1);
				MainGarleRaClass.putDword(data,p2,selStart-p1);
				p2 += 4;
				MainGarleRaClass.putDword(data,p2,pComposeStart);
				p2 += 4;
				MainGarleRaClass.putDword(data,p2,pComposeEnd);
				p2 += 4;
				// pending is set when the selection runs backwards by exactly one character and
				// the composing span covers that character; the cursor dword then carries selStart
				// instead of selEnd.
				if (textLength > 0 && selEnd >= 0 && selStart <= textLength && selStart - selEnd == 1 && pComposeStart == selEnd - p1 && pComposeEnd == selStart - p1) textView.pending = true;
				if (textView.pending) MainGarleRaClass.putDword(data,p2,selStart-p1);
				else MainGarleRaClass.putDword(data,p2,selEnd-p1);
				p2 += 4;
				data[p2] = 1;
				// The text is copied and sent only without framing, for an empty range, or when p1
				// is non-zero and i is not the buffer's last index. Otherwise i becomes 0, which
				// leads to status 4.
				if (AVCoreTextView.mode <= 0 || p1 > i || (p1 != 0 && i != --textLength)) {
					p2 = 0;
					for (int j = p1; j <= i; j++) {
						char c = charAt(j);
						// Carriage returns are sent as newlines, each character as two
						// little-endian bytes.
						if (c == '\r') c = '\n';
						data[p2] = (byte) (c & 0xFF);
						data[p2+1] = (byte) ((c >> 8) & 0xFF);
						p2 += 2;
					}
					// The native result replaces i, and 0 marks status 4 below.
					i = MainGarleRaClass.libIO(74, sz, data);
				} else i = 0;
			} else i = 0;
			// Code 25 is sent whenever the status was 0 on entry to this block, whether or not
			// text went out.
			MainGarleRaClass.libIO(25, 0, null);
		} else i = 0;
				
		if (i == 0) AndroidVersionClass.lastStatus = 4;			
		// A pending reversed selection resets the status to 0, so the next sync is not blocked.
		if (textView.pending) {
			AndroidVersionClass.lastStatus = 0;
			textView.pending = false;
		}

		// Both flags are cleared on every path that gets past the early returns.
		dirty = false;
		syncing = false;
	}

	@Override
	public final SpannableStringBuilder append(char param) {
		// Each mutating override from here on calls the superclass and then assigns dirty the
		// value of clean.
		super.append(param);
		dirty = clean;
		return this;
	}

	@Override
	public final SpannableStringBuilder append(CharSequence param) {
		super.append(param);
		dirty = clean;
		return this;
	}

	@Override
	public final SpannableStringBuilder append(CharSequence param, int start, int end) {
		super.append(param, start, end);
		dirty = clean;
		return this;
	}

	@Override
	public final void clear() {
		super.clear();
		dirty = clean;
	}

	@Override
	public final void clearSpans() {
		super.clearSpans();
		dirty = clean;
	}

	@Override
	public final SpannableStringBuilder delete(int start, int end) {
		super.delete(start, end);
		dirty = clean;
		return this;
	}

	@Override
	public final SpannableStringBuilder insert(int offset, CharSequence tb) {
		super.insert(offset, tb);
		dirty = clean;
		return this;
	}

	@Override
	public final SpannableStringBuilder insert(int where, CharSequence tb, int start, int end) {
		super.insert(where, tb, start, end);
		dirty = clean;
		return this;
	}

	@Override
	public final void removeSpan(Object what) {
		super.removeSpan(what);
		dirty = clean;
	}

	@Override
	public final SpannableStringBuilder replace(int st, int en, CharSequence source) {
		super.replace(st, en, source);
		dirty = clean;
		return this;
	}

	@Override
	public final SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
		super.replace(start, end, tb, tbstart, tbend);
		dirty = clean;
		return this;
	}

	@Override
	public final void setSpan(Object what, int start, int end, int flags) {
		super.setSpan(what, start, end, flags);
		dirty = clean;
	}			
}
