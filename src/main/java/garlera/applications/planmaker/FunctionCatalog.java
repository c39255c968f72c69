/*
 * Parses a flat LoginInfo string record into a formula function list and feeds it to two spinners:
 * categoryAdapter gives category labels, filterAdapter gives the function names under one label,
 * and describe gives help text for a name. Category keys map to display labels, and a chosen label
 * finds its functions through that map.
 */
package garlera.applications.planmaker;

import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Vector;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.LoginInfo;

final class FunctionCatalog
   {

final AppSpecificsDialogs owner;
   private Vector<PmStripEntry>
      functions;
   private Vector<String>
      categories;
   /**
    * Display label for the key "all"; passing it to filterAdapter lists every function.
    */
   private String
      allLabel;
   private HashMap<String, String>
      labels;
   private String
      separator;
   private String
      footer;


   private FunctionCatalog (final AppSpecificsDialogs owner)
      {
      this.owner = owner;
      functions = new Vector<PmStripEntry>();
      categories = new Vector<String>();
      allLabel = null;
      labels = new HashMap<String, String>();
      }


   public FunctionCatalog (final AppSpecificsDialogs owner, final LoginInfo loginInfo, final int count)
      {
      this( owner);

      // Slot 4 holds the label pair count; with 2 pairs they fill slots 5 to 8, the separator is
      // 9, the footer 10 and the first entry starts at 11.
      final int
         langCount = Integer.parseInt( loginInfo.getString( 4)),
         sep = langCount * 2 + 5,
         foot = sep + 1,
         firstEntry = sep + 2;

      for (int ctr = 0; ctr < langCount; ++ctr)
         labels.put( loginInfo.getString( 5 + ctr * 2), loginInfo.getString( 5 + ctr * 2 + 1));

      separator = loginInfo.getString( sep);
      footer = loginInfo.getString( foot);
      allLabel = labels.get( "all");

      // Entries take four slots each until count is reached; the first slot is the category key,
      // recorded once in first-seen order.
      for (int ctr = firstEntry; ctr < count; ctr += 4)
         {
         functions.add( new PmStripEntry( this, loginInfo.getString( ctr), loginInfo.getString( ctr + 1),
            loginInfo.getString( ctr + 2), loginInfo.getString( ctr + 3)));

         if (! categories.contains( loginInfo.getString( ctr)))
            categories.add( loginInfo.getString( ctr));
         } // for
      }


   public final ArrayAdapter<String> categoryAdapter()
      {
      final ArrayAdapter<String>
         adapter = new ArrayAdapter<String>( MainGarleRaClass.thisClass, android.R.layout.simple_spinner_item);

      adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);

      for (int filterIndex = 0; filterIndex < categories.size(); ++filterIndex)
         adapter.add( labels.get( categories.get( filterIndex)));
      // Category labels sort case-insensitively, then the "all" label is inserted at the top so it
      // stays first.
      adapter.sort( String.CASE_INSENSITIVE_ORDER);
      adapter.insert( labels.get( "all"), 0);

      return adapter;
      }


   public final ArrayAdapter<String> filterAdapter (final String filterString, ArrayAdapter<String> adapter)
      {
      if (adapter == null)
         {
         adapter = new ArrayAdapter<String>( MainGarleRaClass.thisClass,
            android.R.layout.simple_spinner_item);
         adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
         } // if
      else
         adapter.clear();

      adapter.add( "...");
      for (int funIndex = 0; funIndex < functions.size(); ++funIndex)
         if (filterString.equals( allLabel) || labels.get( functions.get( funIndex).getCaption()).equals( filterString))
            adapter.add( functions.get( funIndex).getTagName());

      // The "..." placeholder sorts with the names, but '.' comes before letters and digits, so it
      // lands at position 0 ahead of any name starting with one.
      adapter.sort( String.CASE_INSENSITIVE_ORDER);

      return adapter;
      }


   /**
    * Returns "name(args)" with each ';' replaced by the separator, then a newline and the extra
    * text, or null when no name matches.
    */
   public final String describe (final String name)
      {
      String
         result = null;

      for (int index = 0; index < functions.size(); ++index)
         if (functions.get( index).getTagName().equals( name))
            {
            final String
               desplay = functions.get( index).getDescription().replaceAll( ";", separator);

            result = name + "(" + desplay + ")\n";
            result = result + functions.get( index).getExtra();
            break;
            } // if


      return result;
      }


   public final String getFooter()
      {
      return footer;
      }

   } // FunctionCatalog
