/*
 * Parses a binary header laid out in sections after an 8-byte lead: a string count with that many
 * UTF-16LE strings, a second count with its strings, a count of 32-bit values, and a footer dword.
 * Each section is bounds-checked before it is read. On the first failure the constructor returns,
 * leaving later fields at 0 or null, and end set only when the whole header was read. Static
 * helpers convert measures between text and twips, fill in two-value messages, and set up the
 * input dialog.
 */
package garlera.applications.allmakers;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

public final class FileHeader {
	private int pos;
	public int stringCount;
	public int altStringCount;
	public int valueCount;
	public int footer;
	public int end;
	//--
	public String[] strings;
	public String[] altStrings;
	public int[] values;

	public FileHeader(byte h[]){super();
		int i;

		if (h==null) return;
		// Bytes 0 to 7 are not read; the first count starts at offset 8.
		pos=8;
		if(!hasBytes(h,pos,4)) return;
		i=MainGarleRaClass.getDword(h,pos);
		pos+=4;
		// Each string needs at least its 2-byte terminator, so a count above half the remaining
		// bytes cannot fit; with 20 bytes left, at most 10 strings are accepted.
		if(i<0||i>(h.length-pos)/2) return;
		stringCount=i;
		// readStrings moves pos past the last terminator, which the following hasBytes check
		// relies on.
		strings=readStrings(h,pos,stringCount);
		if(strings==null||!hasBytes(h,pos,4)) return;
		i=MainGarleRaClass.getDword(h,pos);
		pos+=4;
		if(i<0||i>(h.length-pos)/2) return;
		altStringCount=i;
		altStrings=readStrings(h,pos,altStringCount);
		if(altStrings==null||!hasBytes(h,pos,4)) return;
		i=MainGarleRaClass.getDword(h,pos);
		pos+=4;
		// Each value takes 4 bytes, so the count is limited to a quarter of the bytes left.
		if(i<0||i>(h.length-pos)/4) return;
		valueCount=i;
		values=new int[valueCount];
		for(i=0;i<valueCount;i++){
			values[i]=MainGarleRaClass.getDword(h,pos);
			pos+=4;
		}
		if(!hasBytes(h,pos,4)) return;
		footer=MainGarleRaClass.getDword(h,pos);
		pos+=4;
		// end is the offset just past the footer, so it is the total header length.
		end=pos;
	}
	private static boolean hasBytes(byte b[],int offset,int length){
		// Comparing against b.length-length, rather than adding offset and length, keeps the check
		// from overflowing int for large values.
		return offset>=0&&length>=0&&offset<=b.length-length;
	}
	// returns the measure in twips, or Integer.MAX_VALUE if it cannot be parsed
	public static int parseMeasure(String value){
		int convert;
		int i,j,k;
		double result;
		Number n1;
		ParsePosition pp;
		String s;
		char grouping,perMill,decimal;

		// The input is trimmed and lower-cased so suffixes match in any case. The suffix in, cm or
		// pt picks the unit; without a suffix, DialogFactory.usesInches picks inches or
		// centimetres.
		s=value.trim().toLowerCase();
		if(s.endsWith("in")){
			convert=0;
			s=s.substring(0,s.length()-2).trim();
		} else if(s.endsWith("cm")){
			convert=1;
			s=s.substring(0,s.length()-2).trim();
		} else if(s.endsWith("pt")){
			convert=2;
			s=s.substring(0,s.length()-2).trim();
		} else if(DialogFactory.usesInches){
			convert=0; 
		} else {
			convert=1;
		}
		pp=new ParsePosition(0);
		pp.setIndex(0);
		n1=NumberFormat.getNumberInstance().parse(s,pp);
		// The locale number parser must consume the whole string: in "2x" it stops at index 1, so
		// the result is Integer.MAX_VALUE.
		if(s.length()==pp.getIndex()&&n1!=null){
			result=n1.doubleValue();
			DecimalFormatSymbols symbols1=new DecimalFormatSymbols();
			grouping=symbols1.getGroupingSeparator();
			perMill=symbols1.getPerMill();
			decimal=symbols1.getDecimalSeparator();
			i=-1; // position of the last per-mille sign
			k=-1; // position of the last grouping separator
			// Separator positions are checked by hand. Each grouping separator must come exactly 4
			// characters after the previous one, the decimal separator must follow the last one by
			// 4, and no grouping or per-mille sign may come after it. The per-mille sign plays the
			// same role with a spacing of 7 and also resets the grouping position. With ','
			// grouping, "1,234.5" passes and "1,23.5" fails.
			for(j=0;j<s.length();j++){
				if(s.charAt(j)==perMill){
					if(i!=-1&&j-i!=7){
						return Integer.MAX_VALUE;
					}
					i=k=j;
				} else if(s.charAt(j)==grouping){
					if(k!=-1&&j-k!=4){
						return Integer.MAX_VALUE;
					}
					k=j;
				} else if(s.charAt(j)==decimal){
					if(i!=-1&&j-i!=7){
						return Integer.MAX_VALUE;
					}
					if(k!=-1&&k!=i&&j-k!=4){
						return Integer.MAX_VALUE;
					}
					if(s.indexOf(grouping,j)!=-1||s.indexOf(perMill,j)!=-1){
						return Integer.MAX_VALUE;
					}
					// Setting j to the length ends the scan once the decimal separator has been
					// checked.
					j=s.length();
				}
			}
			// A separator too close to the end also fails: "1,23" has only 2 characters after its
			// separator.
			if(i!=-1&&s.length()-i<7) return Integer.MAX_VALUE;
			if(k!=-1&&s.length()-k<4) return Integer.MAX_VALUE;
			// Twips are 1440 per inch, 567 per centimetre and 20 per point, and the cast
			// truncates; "2.5 cm" gives (int)(2.5*567)=1417.
			if(convert==0){ // inches
				return (int)(result*1440);
			} else if(convert==1){ // centimeters
				return (int)(result*567);
			} else {
				return (int)(result*20); // points
			}
		}
		return Integer.MAX_VALUE;
	}
	public static String formatMeasure(int value){
		String s;
		DecimalFormat df;

		// Converts twips back, with at most two decimals and only in inches or centimetres. 1417
		// twips is 2.499 cm, shown as "2.5 cm"; 1440 twips is "1 in", since # drops trailing
		// zeros.
		df=new DecimalFormat("#.##");
		if(DialogFactory.usesInches){
			s=String.valueOf(df.format((double)value/1440.0d))+" in";
		} else {
			s=String.valueOf(df.format((double)value/567.0d))+" cm";
		}
		return s;
	}
	static void showFormatted(String value1,String value2,String message){
		int i;
		int j;

		// Replaces the first two %d markers with value1 and value2: "Use %d to %d" with "1" and
		// "5" becomes "Use 1 to 5". With fewer than two markers, the message is shown unchanged.
		i=message.indexOf("%d");
		if(i!=-1){
			j=message.indexOf("%d",i+2);
			if(j!=-1){
				message=""+message.substring(0,i)+value1+message.substring(i+2,j)+value2+message.substring(j+2);
			}
		}
		DialogFactory.showMessage(16,DialogFactory.errorLabel,message,true);
	}
	// reads UTF-16LE strings, each ended by a 0x0000 character
	private String[] readStrings(byte b[],int pos1,int count){
		String[] s;
		String s1;
		int i;
		int j;
		int start;

		try {
			j=0;
			i=pos1;
			start=pos1;
			s=new String[j+count];
			// The scan moves 2 bytes at a time from pos1. Each zero pair closes a string running
			// from start up to just before it, so a lone pair gives an empty string. Running off
			// the array returns null, and a count of 0 returns an empty array.
			while(j<count){
				if(i<0||i+1>=b.length) return null;
				if(b[i]==0&&b[i+1]==0){
					s1=new String(b,start,i-start,"UTF-16LE");
					s[j+0]=s1;
					j++;
					start=i+2;
				}
				i+=2;
			}
			// pos ends just past the last terminator, where the constructor reads the next count.
			pos=i;
			return s;
		} catch(UnsupportedEncodingException e){
			// UTF-16LE is a charset every Java platform must support, so this branch is not
			// expected to run.
			MainGarleRaClass.endit(0,42);
		}
		return null;
	}
	static void showInputDialog(String label,String hint,String text){
		// Sets DialogFactory's static fields for the input dialog. Calling removeDialog(6) before
		// showDialog(6) drops Android's cached instance, so the dialog is created anew rather than
		// reused.
		DialogFactory.colorIndex=3;
		DialogFactory.pickerMode=5376;
		DialogFactory.keyboardShown=1;
		DialogFactory.firstLabel=label;
		DialogFactory.hintText=hint;
		DialogFactory.detailText=null;
		DialogFactory.inputText=text;
		MainGarleRaClass.thisClass.removeDialog(6);
		MainGarleRaClass.thisClass.showDialog(6);
	}
}
