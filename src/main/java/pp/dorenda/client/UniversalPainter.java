/*
 * Reads a text file of coordinate lines and command lines, groups the coordinates into drawing
 * entries and paints them on a map as dots, lines with optional flags, or filled polygons.
 * configure must run first: it splits the argument into a file name and an optional start-position
 * choice, parses the file into parallel lists that share one index per entry, and derives the
 * preferred start position. additionalPaint then walks those lists and passes each entry to the
 * painter utility.
 */
package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class UniversalPainter implements AdditionalPainter
{
   /**
    * Collects coordinate lines until the next command line or end of file, when it is pushed onto
    * listPositions and replaced by a fresh list.
    */
   private Vector<Coordinate> positions = new Vector<Coordinate> ();
   /**
    * Alpha 100 of 255 makes the default colour semi-transparent.
    */
   private final Color DEFAULT_COLOR = new Color(255,255,200,100);
   private final int DEFAULT_RAD = 10;

   /**
    * Parallel lists where index i of each describes one entry; command id 0 is POSITIONS, 1 is
    * LINE, 2 is POLYGON, and -1 in listMode or listRad or null in the text lists means the
    * modifier was not given.
    */
   private Vector<Integer> listCmd = new Vector<Integer> ();
   private Vector<Color>   listColor = new Vector<Color> ();
   private Vector<Integer> listMode = new Vector<Integer> ();
   private Vector<Integer> listRad = new Vector<Integer> ();
   private Vector<String>  listText = new Vector<String> ();
   private Vector<String>  listStartFlag = new Vector<String> ();
   private Vector<String>  listEndFlag = new Vector<String> ();
   /**
    * Lags one push behind the other lists while reading: entry 0 gets the coordinates written
    * before any command, and each command's coordinates are pushed when the next command or end of
    * file is reached, so after a successful read all lists have the same size.
    */
   private Vector<Vector<Coordinate>> listPositions = new Vector<Vector<Coordinate>> ();

   /**
    * Set either from an explicit mappos argument or by the scan at the end of configure.
    */
   private double mapPosLong = -1,mapPosLat = -1;
   /**
    * -1 means no mappos, 1 first position (s), 2 last position (e), 3 mean (c), 4 explicit
    * longitude,latitude.
    */
   private int startposType = -1;

   @Override
   public String getName()
   {
      return "UniversalPainter";
   }

   @Override
   public String configure(String args)
   {
      String filename = null;

      // separate filename and mappos
      int ind = args.indexOf(";");
      // Without ';' the whole argument is the file name and no start position is requested.
      if(ind<0)
      {
         filename = args;
         startposType = -1;
      }
      else
      {
         filename = args.substring(0,ind);

         String mappos = args.substring(ind+1);

         // test the mappos argument
         if(mappos.equals("s")) startposType = 1;
         else
         if(mappos.equals("e")) startposType = 2;
         else
         if(mappos.equals("c")) startposType = 3;
         else
         {
            // Any other text must be an explicit 'longitude,latitude' pair, e.g. '-11.158,49.466'.
            startposType = 4;

            int ind1 = mappos.indexOf(",");
            if(ind1<0) return "Error <mappos> argument: '"+mappos+"' should be a position, but there is no ','";

            // Splits at the first comma only, so a second comma stays in slat and makes its number
            // parse fail.
            String slong = mappos.substring(0,ind1);
            String slat  = mappos.substring(ind1+1);

            try
            {
               mapPosLong = new Double(slong).doubleValue();
               mapPosLat = new Double(slat).doubleValue();
            }
            catch(Exception e)
            {
               return "Error <mappos> argument: '"+mappos+"' should be a position, but has an illegal number";
            }
         }
      }

      // preset legend to default color, radius dot only
      listCmd.add(new Integer(0));
      listColor.add(DEFAULT_COLOR);
      listMode.add(new Integer(-1));
      listRad.add(new Integer(DEFAULT_RAD));
      listText.add(null);
      listStartFlag.add(null);
      listEndFlag.add(null);

      // read file: build legend list
      // open input stream
      try(BufferedReader br = new BufferedReader(new InputStreamReader (new DataInputStream(new FileInputStream(new File(filename))))))
      {
         String line;
         while((line = br.readLine())!=null)
         {
            line = line.trim();
            if(line.equals("")) continue;

            // Lines are trimmed and blank ones skipped; a line starting with a letter is a
            // command, any other line must be a coordinate pair.
            if(Character.isLetter(line.charAt (0)))
            {
               // it is a command -> parse
               boolean isString = false;
               // Spaces inside double quotes become '~' so the split below keeps quoted text in
               // one token, quotes included; each token turns '~' back into a space, which also
               // turns any '~' written in the file into a space. Example: startflag="Big Start"
               // stays one token.
               StringBuffer sb = new StringBuffer ();
               for(int i = 0;i < line.length ();i++)
               {
                  char c = line.charAt (i);
                  if(c=='"')
                  {
                     isString = !isString;
                  }
                  else
                  if(c==' ')
                  {
                     if(isString) c='~';
                  }

                  sb.append (c);
               }
               // Repeated spaces yield empty tokens, which the loop below skips.
               String tokens[] = sb.toString ().split(" ");

               String cmd = tokens[0];
               // -1 and null mark modifiers not given; the per-command checks below rely on these
               // markers, and a modifier given twice keeps its last value.
               Color col = null;
               int rad = -1;
               int mode = -1;
               String text = null;
               String startflag = null;
               String endflag = null;
               for(int i = 1;i < tokens.length;i++)
               {
                  String token = tokens[i].replace('~',' ');
                  if(token.equals("")) continue;

                  // Only the first '=' separates key from value; later parts are joined back with
                  // '=', so text="a=b" keeps the value "a=b" with its quotes. A token such as
                  // 'text=' is rejected because split drops the trailing empty string and leaves
                  // one part.
                  String parts[] = token.split("=");
                  if(parts.length==1) return "Error reading file '"+filename+"': no '=' in "+token+" in line "+line;

                  String keyword = parts[0];
                  StringBuffer sb2 = new StringBuffer();
                  for(int k = 1;k < parts.length;k++)
                  {
                     sb2.append(parts[k]);
                     if(k<parts.length-1) sb2.append("=");
                  }
                  String value = sb2.toString();

                  // test keywords
                  if(keyword.equals("col"))
                  {
                     // Needs exactly four integers, used as red, green, blue and alpha in the
                     // Color constructor; a component outside 0..255 makes that constructor throw
                     // IllegalArgumentException, reported through the outer catch.
                     String rgb[] = value.split(",");
                     if(rgb.length!=4) return "Error reading file '"+filename+"': illegal color "+value+" with "+rgb.length+" color components (expect 4) in line "+line;

                     int irgb[] = new int[4];
                     for(int j = 0;j < 4;j++)
                     {
                        try
                        {
                           irgb[j] = new Integer(rgb[j]).intValue();
                        }
                        catch(Exception e)
                        {
                           return "Error reading file '"+filename+"': illegal color component "+rgb[j]+" in line "+line;
                        }
                     }

                     col = new Color(irgb[0],irgb[1],irgb[2],irgb[3]);
                  }
                  else
                  if(keyword.equals("rad"))
                  {
                     try
                     {
                        rad = new Integer(value).intValue();
                     }
                     catch(Exception e)
                     {
                        return "Error reading file '"+filename+"': illegal rad "+value+" in line "+line;
                     }
                     // Accepted radius range is 3 to 1000 inclusive.
                     if(rad<3 || rad>1000) return "Error reading file '"+filename+"': rad "+value+" out of range in line "+line;
                  }
                  else
                  if(keyword.equals("mode"))
                  {
                     try
                     {
                        mode = new Integer(value).intValue();
                     }
                     catch(Exception e)
                     {
                        return "Error reading file '"+filename+"': illegal mode "+value+" in line "+line;
                     }
                     // Valid modes are 0 to 3 inclusive; the value reaches paintLine unchanged.
                     if(mode<0 || mode>3) return "Error reading file '"+filename+"': mode "+value+" out of range in line "+line;
                  }
                  else
                  if(keyword.equals("text") || keyword.equals("startflag") || keyword.equals("endflag"))
                  {
                     // The value must be wrapped in double quotes, which are stripped; a lone '"'
                     // passes both checks, and its substring call throws and is reported through
                     // the outer catch.
                     if(!value.startsWith("\"")) return "Error reading file '"+filename+"': text "+value+" must start with \" in line "+line;
                     if(!value.endsWith("\"")) return "Error reading file '"+filename+"': text "+value+" must end with \" in line "+line;
                     String txt = value.substring(1,value.length ()-1);
                     if(keyword.equals("text")) text = txt;
                     if(keyword.equals("startflag")) startflag = txt;
                     if(keyword.equals("endflag")) endflag = txt;
                  }
                  else
                  {
                     return "Error reading file '"+filename+"': unknown modifier "+keyword+" in line "+line;
                  }
               }

               // Each command fills its own defaults and rejects modifiers it does not use:
               // POSITIONS takes col, rad and text; LINE takes col, mode, startflag and endflag,
               // with mode defaulting to 1; POLYGON takes col only. Example: 'LINE
               // col=255,0,0,200' gets mode 1 and keeps rad at -1.
               int cmdid = -1;

               if(cmd.equals("POSITIONS"))
               {
                  cmdid = 0;

                  if(col==null) col = DEFAULT_COLOR;
                  if(rad<0) rad = DEFAULT_RAD;

                  if(mode>=0) return "Error reading file '"+filename+"': modifier mode not allowed for "+cmd+" in line "+line;
                  if(startflag!=null) return "Error reading file '"+filename+"': modifier startflag not allowed for "+cmd+" in line "+line;
                  if(endflag!=null) return "Error reading file '"+filename+"': modifier endflag not allowed for "+cmd+" in line "+line;

               }
               else
               if(cmd.equals("LINE"))
               {
                  cmdid = 1;

                  if(col==null) col = DEFAULT_COLOR;
                  if(mode<0) mode = 1;

                  if(rad>=0) return "Error reading file '"+filename+"': modifier rad not allowed for "+cmd+" in line "+line;
                  if(text!=null) return "Error reading file '"+filename+"': modifier text not allowed for "+cmd+" in line "+line;
               }
               else
               if(cmd.equals("POLYGON"))
               {
                  cmdid = 2;

                  if(col==null) col = DEFAULT_COLOR;

                  if(mode>=0) return "Error reading file '"+filename+"': modifier mode not allowed for "+cmd+" in line "+line;
                  if(rad>=0) return "Error reading file '"+filename+"': modifier rad not allowed for "+cmd+" in line "+line;
                  if(text!=null) return "Error reading file '"+filename+"': modifier text not allowed for "+cmd+" in line "+line;
                  if(startflag!=null) return "Error reading file '"+filename+"': modifier startflag not allowed for "+cmd+" in line "+line;
                  if(endflag!=null) return "Error reading file '"+filename+"': modifier endflag not allowed for "+cmd+" in line "+line;
               }
               else
               {
                  return "Error reading file '"+filename+"': unknown cmd "+cmd+" in line "+line;
               }

               // register command
               listCmd.add(new Integer(cmdid));
               listColor.add(col);
               listMode.add(new Integer(mode));
               listRad.add(new Integer(rad));
               listText.add(text);
               listStartFlag.add(startflag);
               listEndFlag.add(endflag);

               // push list
               listPositions.add(positions);
               // The list pushed here holds the coordinates of the previous entry; this command's
               // coordinates collect in the fresh list.
               positions = new Vector<Coordinate>();

               continue;
            }

            // it is a position
            int ind2 = line.indexOf(",");
            if(ind2<0) return "Error reading file '"+filename+"': no ',' in line "+line;

            // Longitude comes first and becomes Coordinate.x, latitude becomes y, as the
            // start-position scan and preferredMapStartPosition expect.
            String slong = line.substring(0,ind2);
            String slat  = line.substring(ind2+1);

            try
            {
               // Double's string constructor trims surrounding whitespace, so '-11.1, 49.4' is
               // accepted.
               double dlong = new Double(slong).doubleValue();
               double dlat = new Double(slat).doubleValue();

               positions.add(new Coordinate (dlong,dlat));
            }
            catch(Exception e)
            {
               return "Error reading file '"+filename+"': illegal nr in line "+line;
            }
         }

         // push final list
         listPositions.add(positions);
      }
      catch(Exception e)
      {
         // Covers open and read failures as well as runtime exceptions raised while parsing, such
         // as an out-of-range colour component.
         return "Error reading file '"+filename+"': "+e.toString ();
      }

      // scan list to determine preferred map start position
      switch(startposType)
      {
         // Takes the first coordinate of the first non-empty list: the inner loop only ever looks
         // at index 0, and an empty list jumps to the next list.
         case 1:
         {
            loop:
            for(int i = 0;i < listPositions.size ();i++)
            {
               Vector<Coordinate> poslist = listPositions.get(i);
               for(int j = 0;j < 1;j++)
               {
                  if(j>=poslist.size ()) continue loop;
                  Coordinate position = poslist.get(j);

                  // found start position
                  mapPosLong = position.x;
                  mapPosLat = position.y;

                  break loop;
               }
            }
            break;
         }

         // Overwrites on every coordinate, so the last coordinate of the last non-empty list
         // remains.
         case 2:
         {
            for(int i = 0;i < listPositions.size ();i++)
            {
               Vector<Coordinate> poslist = listPositions.get(i);
               for(int j = 0;j < poslist.size ();j++)
               {
                  Coordinate position = poslist.get(j);

                  // keep the latest position seen so far
                  mapPosLong = position.x;
                  mapPosLat = position.y;
               }
            }
            break;
         }

         // Arithmetic mean over all lists, e.g. (0,0) and (2,4) give (1,2).
         case 3:
         {
            double sumLong = 0;
            double sumLat = 0;
            int cc = 0;

            for(int i = 0;i < listPositions.size ();i++)
            {
               Vector<Coordinate> poslist = listPositions.get(i);
               for(int j = 0;j < poslist.size ();j++)
               {
                  Coordinate position = poslist.get(j);

                  sumLong += position.x;
                  sumLat += position.y;
                  cc++;
               }
            }

            // With no coordinates nothing is set.
            if(cc>0)
            {
               mapPosLong = sumLong/cc;
               mapPosLat = sumLat/cc;
            }
            break;
         }

         // Case 4 needs no scan because configure already stored the explicit position; -1
         // requests none.
         default: break;
      }

      return null; // no error
   }

   /**
    * Returns a new Coordinate with longitude as x and latitude as y, or null when no start
    * position is available.
    */
   @Override
   public Coordinate preferredMapStartPosition()
   {
      // -1 marks "unset", so a position with either coordinate exactly -1 also yields null; with s,
      // e or c and no coordinates nothing is set.
      if(startposType>=0 && mapPosLong!=-1 && mapPosLat!=-1)
      {
         return new Coordinate (mapPosLong,mapPosLat);
      }
      else
      {
         return null;
      }
   }

   @Override
   public boolean requiresConfiguration()
   {
      // configure supplies the file name; without it the lists are empty and nothing is painted.
      return true;
   }

   /**
    * Prints usage text for the argument string and the file format to standard output.
    */
   @Override
   public void help()
   {
      System.out.println("Draws several objects");
      System.out.println("Arguments: <filename>;<mappos>");
      System.out.println(" where ;<mappos> is optional");
      System.out.println("If defined <mappos> gives the start centered position of the map display");
      System.out.println(" It may by one of");
      System.out.println(" <pos>, e.g. -11.15800500,49.46591000: explicit position");
      System.out.println(" s: use the first position of the given file");
      System.out.println(" c: use the overal mean of all positions in the file");
      System.out.println(" e: use the last position of the given file");
      System.out.println("The file is a simple textfile that contains positions of a route, e.g.");
      System.out.println("");
      System.out.println("-11.15800500,49.46591000");
      System.out.println("-11.16800500,49.46591000");
      System.out.println("-11.1700500,49.4671000");
      System.out.println("");
      System.out.println("Additional tags can configure the apperance of coordinates");
      System.out.println("tags may appear at any place in the sequence of coordinates and modify the sequence");
      System.out.println("of subsequent coordiates - until the end of file or until the next tag appears.");
      System.out.println("In the following, the tags are shown, optional modifiers are presented in < >");
      System.out.println("");
      System.out.println("Tags are");
      System.out.println(" POSITIONS <col=r,b,g,a> <rad=radius> <text=\"text\">: Positions are presented separately");
      System.out.println(" LINE <col=r,b,g,a> <mode=modenr> <startflag=\"text\"> <endflag=\"text\">: Positions are presented as a line");
      System.out.println(" POLYGON <col=r,b,g,a>: Positions are presented as filled closed poylgon");
      System.out.println("");
      System.out.println("Modifiers are");
      System.out.println("  col=r,b,g,a: Color definition, each component is in 0...255");
      System.out.println("  rad=radius: Radius in pixels");
      System.out.println("  text=\"text\": an arbitrary string");
      System.out.println("  mode=modenr: line mode 0: no markers, 1: lowdens markers, 2: all markers, 3: numbers");
      System.out.println("  startflag=\"text\": displays a start flag with text");
      System.out.println("  endflag=\"text\": displays a start flag with text");
      System.out.println("");
      System.out.println("Example");
      System.out.println("");
      System.out.println("POSITIONS col=100,0,0,100 rad=20");
      System.out.println("-11.15800500,49.46591000");
      System.out.println("-11.16800500,49.46591000");
      System.out.println("-11.1700500,49.4671000");
      System.out.println("LINE col=255,255,255,100 mode=1 startflag=\"Start\" endflag=\"Destination!\"");
      System.out.println("...");
      System.out.println("POLYGON col=255,255,0,100");
      System.out.println("...");
   }

   /**
    * Draws entries in list order, starting with entry 0, which holds coordinates placed before any
    * command with the default colour and radius.
    */
   @Override
   public void additionalPaint(Graphics g,AdditionalPainterUtility apu)
   {
      for(int i = 0;i < listCmd.size ();i++)
      {
         // Skipping empty lists also guarantees that get(0) and lastElement below, used for the
         // flags, find an element.
         if(listPositions.get (i).size ()==0) continue;

         switch(listCmd.get(i).intValue ())
         {
            case 0: // draw list of positions as separate dots
            {
               for(int j = 0;j < listPositions.get(i).size();j++)
               {
                  Coordinate position = listPositions.get(i).get(j);

                  // Every dot uses the entry's radius and optional text label.
                  apu.paintPositionMarker(g, listColor.get(i), position, listRad.get(i).intValue(), listText.get(i));
               }
               break;
            }

            case 1: // draw list of positions as a 'line'
            {
               // The whole list goes to paintLine as one array; the flags then go on its first and
               // last coordinate in the line's colour.
               apu.paintLine(g, listColor.get(i), listPositions.get(i).toArray(new Coordinate[0]), listMode.get(i).intValue ());
               if(listStartFlag.get(i)!=null) apu.paintFlag(g,listColor.get(i),listPositions.get(i).get (0),listStartFlag.get(i));
               if(listEndFlag.get(i)!=null) apu.paintFlag(g,listColor.get(i),listPositions.get(i).lastElement (),listEndFlag.get(i));
               break;
            }

            case 2: // filled polygon
            {
               // Coordinates become polygon vertices in file order.
               apu.paintPolygon (g, listColor.get(i), listPositions.get(i).toArray(new Coordinate[0]));
               break;
            }
         }
      }
   }
}
