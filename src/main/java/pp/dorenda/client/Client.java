/*
 * Builds a Swing map viewer around a remote map service: main parses the command line, optionally
 * loads and configures an AdditionalPainter by reflection, and then calls init before initUI. init
 * connects a ServiceClient, reads the zoom and angle counts and picks a start position. initUI
 * lays out the controls beside a ClientCanvas. The view state is held in actZoomIndex,
 * actAngleIndex and actGPSPos, and every control change ends in updateMap. updateMap reparses the
 * position text field and asks the canvas to repaint, so that field and actGPSPos must be kept in
 * step.
 */
package pp.dorenda.client;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Small Java client for the map web service
 * 
 */
public class Client extends JFrame implements ItemListener, ActionListener, WindowListener {
  
  /**
   * Filled by main from -h and -p; null and -1 mean unset, and main exits if either is still unset
   * after parsing.
   */
  public static String HOST = null;
  public static int    PORT = -1;
  
  /**
   * Set from -c, -a and -??; addPainter stays null unless -c names a class that can be
   * instantiated.
   */
  private static String                  cmdlineAddPainterClass = null;
  private static String                  argument               = null;
  private static boolean                 addPainterHelp         = false;
  private static AdditionalPainter       addPainter             = null;

  /**
   * Locale.US forces a dot as decimal separator, which the Double parsing in updateMap expects;
   * the pattern gives at least two integer and exactly six fraction digits, e.g. 8.5 becomes
   * "08.500000".
   */
  private static final DecimalFormat gpsForm = new DecimalFormat("00.000000", new DecimalFormatSymbols(Locale.US));

  private ServiceClient client        = null;
  private ServiceConfiguration conf   = null;

  private JButton zoomInButton;
  private JButton zoomOutButton;
  private JTextField zoomField;
  private JButton turnRightButton;
  private JButton turnLeftButton;
  private JTextField angleField;
  private JTextField actPosField;
  private JButton setPosButton;

  private ClientCanvas canvas;

  private int[] zoomSteps;                        // all available zoom steps
  /**
   * Degrees spaced evenly around the circle, e.g. 4 angles give 0, 90, 180 and 270.
   */
  private double[] angleSteps;

  private String projection;
  private String extension;
  private int fileSystemMaxDirectory;

  private Coordinate gpsStartPoint = new Coordinate();

  /**
   * Kept within 0 to zoomSteps.length-1 by actionPerformed and updateZoom.
   */
  private int actZoomIndex = 0;                   // index into zoomSteps
  /**
   * Wraps around at both ends, see actionPerformed.
   */
  private int actAngleIndex = 0;                   // index into angleSteps
  /**
   * x holds longitude and y latitude, matching how updateMap builds the Coordinate.
   */
  private Coordinate actGPSPos = null;

  /***********************************************
  * Parses the command line and starts the client
  *
  ***********************************************/
  public static void main(String[] args) {

    // Pending-option state: 0 none, 1 host, 2 port, 3 painter class, 4 painter argument; an option
    // that needs a value sets it and the next non-dash token consumes it and resets it to 0.
    int lastArg = 0;
    if (args.length > 0) {
      for (int i = 0; i < args.length; i++) {
        // Lowercased only for matching options; values are taken from args[i] with their case
        // kept.
        String s = args[i].toLowerCase();
        if (s.equals("-?") || s.equals("-help")) {
          System.out.println("client - dorenda map client by A. Miller");
          System.out.println("");
          System.out.println("-?: Show help for options");
          System.out.println("-h: host");
          System.out.println("-p: port");
          System.out.println("-c: Specify additional painter class file");
          System.out.println("-a: passes an argument string to the additional painter");
          System.out.println("-??: shows the additional painter's help");
          System.out.println("");
          System.exit(0);
        }
        else if (s.equals("-h") || s.equals("-host")) {
          if (lastArg != 0) {
            System.out.println("Two options without argument");
            System.exit(1);
          }
          lastArg = 1;
        }
        else if (s.equals("-p") || s.equals("-port")) {
          if (lastArg != 0) {
            System.out.println("Two options without argument");
            System.exit(1);
          }
          lastArg = 2;
        }
        else if (s.equals("-c") || s.equals("-class")) {
          if (lastArg != 0) {
            System.out.println("Two options without argument");
            System.exit(1);
          }
          lastArg = 3;
        }
        else if (s.equals("-a") || s.equals("-arg")) {
          if (lastArg != 0) {
            System.out.println("Two options without argument");
            System.exit(1);
          }
          lastArg = 4;
        }
        else if (s.equals("-??")) {
        	addPainterHelp=true;
        }
        else if (s.startsWith("-")) { // unknown option
          System.out.println("Unknown option " + s);
          System.exit(1);
        }
        else {
          switch (lastArg) {
            case 0:
              System.out.println("Argument without option");
              System.out.println("Use -? for help");
              System.exit(1);
              break;
            case 1:
              HOST = args[i];
              break;
            case 2:
              try {
                // A non-numeric port exits here; a negative number passes but is caught by the
                // host/port check below.
                PORT = (new Integer(args[i])).intValue();
              }
              catch (Exception e) {
                System.out.println("Illegal port nr " + args[i]);
                System.exit(1);
              }
              break;
            case 3:
            	cmdlineAddPainterClass = args[i];
            	break;
            case 4:
            	argument = args[i];
            	break;
          }
          // If the last token is an option without a value, the loop simply ends with lastArg set
          // and the field keeps its default.
          lastArg = 0;
        }
      }
    }
    if (cmdlineAddPainterClass != null) { // Derive the implementation of AddPainter
       try {
    	   // Needs a public no-argument constructor; any failure, including a class that does not
    	   // implement AdditionalPainter, exits with status 1.
    	   addPainter = (AdditionalPainter)Class.forName(cmdlineAddPainterClass).newInstance();
    	   System.out.println("Instantiating of additional Painter successfull");
 		  System.out.println("Full name: " + addPainter.getName());
    	   }
    	catch (Exception e) {
    	 System.out.println("Error instatiating additional painter " + cmdlineAddPainterClass);
		  System.out.println(e.toString());
		 System.exit(1);
    	}
    }
    // Handled before configuration and before the host/port check, so -c with -?? prints help
    // without needing -a, -h or -p.
    if (addPainterHelp) { // Show addtional painter's help message
    	if (addPainter == null) {
            System.out.println("Help required but no additional painter specified");
            System.exit(1);
    	}
    	else {
    		System.out.println("Help for "+ addPainter.getName());
    		System.out.println("");
    		addPainter.help();
    		System.exit(0);
    	}
    }
    // configure returning null means the argument was accepted; a returned message is shown and
    // the program stops with status 0.
    if (argument != null) { // Pass argument to additional painter
    	if (addPainter == null) {
            System.out.println("Argument passed but no additional painter specified");
            System.exit(1);
    	}
    	else {
    		String m = addPainter.configure(argument);
    		if (m == null) {
    			// Nothing, proceed
    		}
    		else {
    			System.out.println("Error passing argument to " + addPainter.getName() + ":") ;
    			System.out.println(m) ;
                System.out.println("Call -?? to get the additional painter's help");
                System.exit(0);
    
    		}
    	}
    }
    else {
    	// A painter that demands configuration cannot run without -a.
    	if (addPainter != null) {
    		if (addPainter.requiresConfiguration()) {
    	        System.out.println("Additional painter "+addPainter.getName()+" requires an argument");
    	        System.out.println("Use -a to define an argument or");
    	        System.out.println("call -?? to get the additional painter's help");
    	        System.exit(0);
    		}
    	}
    }
    if (HOST == null || PORT < 0) {
      System.out.println("Host or port not specified");
      System.exit(0);
    }
    
    // init must run before initUI because initUI builds the canvas from client and conf, and its
    // update calls read zoomSteps, angleSteps and actGPSPos.
    Client client = new Client();
    try {
      client.init();
    }
    catch(Exception e) {
      System.out.println("Exception during init: " + e);
      e.printStackTrace();
      System.exit(1);
    }
    client.initUI();
  }

  /***********************************************
  * Constructor 
  *
  ***********************************************/
  public Client() {
      super("Web Service Map Viewer");
  }

  /***********************************************
  * creates user interface Window
  *
  ***********************************************/
  private void initUI() {
    // Controls fill columns 0 to 2 in rows 0 to 2; the canvas sits in column 3, spans 10 rows and
    // has weight 1.0, so it takes all extra space.
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gb);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    
    zoomInButton = new JButton("Zoom in");
    gbc.weightx = 0.0; gbc.weighty=0.0;
    gbc.gridx = 0;  gbc.gridy=0;
    gb.setConstraints(zoomInButton,gbc);
    add(zoomInButton);
    zoomInButton.addActionListener(this);

    // The single gbc object is reused, so every component reassigns each constraint it depends on.
    zoomField =  new JTextField("act zoom",4); 
    zoomField.setEditable(false);
    zoomField.setHorizontalAlignment(JTextField.RIGHT);
    gbc.gridx = 1; gbc.gridy=0;
    gbc.weightx = 0.1;  gbc.weighty=0.0;
    gb.setConstraints(zoomField,gbc);
    add(zoomField);

    zoomOutButton = new JButton("Zoom out");
    gbc.gridx = 2;  gbc.gridy=0;
    gbc.weightx=0.0; gbc.weighty=0.0;
    gb.setConstraints(zoomOutButton,gbc);
    add(zoomOutButton);
    zoomOutButton.addActionListener(this);

    turnLeftButton = new JButton("Turn left");
    gbc.gridx = 0;  gbc.gridy=1;
    gbc.weightx = 0.0; gbc.weighty=0.0;
    gb.setConstraints(turnLeftButton,gbc);
    add(turnLeftButton);
    turnLeftButton.addActionListener(this);

    angleField =  new JTextField("act angle",4); 
    angleField.setEditable(false);
    angleField.setHorizontalAlignment(JTextField.RIGHT);
    gbc.gridx = 1; gbc.gridy=1;
    gbc.weightx = 0.1;  gbc.weighty=0.0;
    gb.setConstraints(angleField,gbc);
    add(angleField);

    turnRightButton = new JButton("Turn right");
    gbc.gridx = 2;  gbc.gridy=1;
    gbc.weightx=0.0; gbc.weighty=0.0;
    gb.setConstraints(turnRightButton,gbc);
    add(turnRightButton);
    turnRightButton.addActionListener(this);

    actPosField = new JTextField("act pos");
    actPosField.setHorizontalAlignment(JTextField.RIGHT);
    gbc.gridx = 0;  gbc.gridy=2;
    gbc.weightx=0.1; gbc.weighty=0.0;
    // The position field spans two columns; gridwidth is reset to 1 for the next component or it
    // would span too.
    gbc.gridwidth = 2;
    gb.setConstraints(actPosField,gbc);
    add(actPosField);

    setPosButton = new JButton("Set pos");
    gbc.gridx = 2;  gbc.gridy=2;
    gbc.weightx=0.0; gbc.weighty=0.0;
    gbc.gridwidth = 1;
    gb.setConstraints(setPosButton,gbc);
    add(setPosButton);
    setPosButton.addActionListener(this);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx=1.0; gbc.weighty=1.0;
    canvas = new ClientCanvas(this, client, conf,addPainter);
    gbc.gridx = 3;  gbc.gridy=0;
    gbc.gridwidth = 1;
    gbc.gridheight = 10;
    gb.setConstraints(canvas,gbc);
    add(canvas);
    
    // updatePos runs before updateMap so the field holds the formatted position that updateMap
    // parses back.
    updateZoom();
    updateAngle();
    updatePos();
    updateMap();
    setSize(1100,600);
    setVisible(true);
    addWindowListener(this);
    doLayout();
  }

  /***********************************************
  * Inits the client
  *
  ***********************************************/
  private void init() throws Exception {
    client = new ServiceClient(HOST,PORT);
    conf   = client.getConfiguration();
    

    // The centre of tile (0,0) from this first tile request becomes the default start position.
    Tile startTile = client.getTiles(0,0,0,0,1,1).getTile(0,0);
    gpsStartPoint = new Coordinate(startTile.getCenterx(), startTile.getCentery());
    
    int numzooms = conf.getNumzooms();
    zoomSteps = new int[numzooms];
    // Zoom step values equal their indices, 0 to numzooms-1.
    for(int i=0;i<numzooms;i++) 
      zoomSteps[i] = i;
    
    int numangles = conf.getNumangles();
    angleSteps = new double[numangles];
    for(int i=0;i<numangles;i++) 
      angleSteps[i] = 360.0*i/numangles;
    
    // A non-null preferred position from the painter overrides the service's start point.
    actGPSPos = gpsStartPoint;
    if (addPainter != null) {
      Coordinate mdp = addPainter.preferredMapStartPosition();
      if (mdp != null) 
    	  actGPSPos = mdp;
    }

  }
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void itemStateChanged(ItemEvent ie) {
  }

  /***********************************************
  * Executes actions on button click
  *
  ***********************************************/
  public void actionPerformed(ActionEvent ae) {
    // Zoom out raises the index and zoom in lowers it; the bounds checks mirror the button
    // enabling in updateZoom.
    if (ae.getSource() == zoomOutButton) {
      if (actZoomIndex < zoomSteps.length-1) {
        actZoomIndex++;
        updateZoom();
        updateMap();
      }
    }
    else if (ae.getSource() == zoomInButton) {
      if (actZoomIndex > 0) {
        actZoomIndex--;
        updateZoom();
        updateMap();
      }
    }
    else if (ae.getSource() == turnLeftButton) {
      // Turning wraps, e.g. with 4 angles, turning left from index 0 gives index 3 and turning
      // right from 3 gives 0.
      if (actAngleIndex > 0)
        actAngleIndex--;
      else
        actAngleIndex = angleSteps.length-1;
      updateAngle();
      updateMap();
    }
    else if (ae.getSource() == turnRightButton) {
      if (actAngleIndex < angleSteps.length-1)
        actAngleIndex++;
      else
        actAngleIndex = 0;
      updateAngle();
      updateMap();
    }
    else if (ae.getSource() == setPosButton) {
      // Only repaints; updateMap picks up whatever the user typed into the position field.
      updateMap();
    }
  }

  /***********************************************
  * sets position 
  *
  ***********************************************/
  public void setPos(Coordinate pos) {
    // updatePos must come before updateMap, since updateMap reparses the field and would otherwise
    // restore the previous position.
    actGPSPos = pos;
    updatePos();
    updateMap();
  }

  /***********************************************
  * updates the zoom field and buttons
  *
  ***********************************************/
  private void updateZoom() {
    // Shows the step value, which equals the index here.
    zoomField.setText((new Integer(zoomSteps[actZoomIndex])).toString());
    zoomInButton.setEnabled(actZoomIndex > 0);
    zoomOutButton.setEnabled(actZoomIndex < zoomSteps.length-1);
  }
  
  /***********************************************
  * updates the angle field
  *
  ***********************************************/
  private void updateAngle() {
    angleField.setText((new Double(angleSteps[actAngleIndex])).toString());
  }

  /***********************************************
  * updates the position field
  *
  ***********************************************/
  private void updatePos() {
    // Written as "latitude,longitude", the same order updateMap splits on the comma.
    StringBuffer sb = new StringBuffer();
    gpsForm.format(actGPSPos.y, sb, new FieldPosition(0));
    sb.append(",");
    gpsForm.format(actGPSPos.x, sb, new FieldPosition(0));
    actPosField.setText(sb.toString());
  }

  /***********************************************
  * updates the map
  *
  ***********************************************/
  private void updateMap() {
    // Reads "lat,long" from the field; comma > 0 requires text before the comma. For "48.1,11.5"
    // actGPSPos becomes Coordinate(11.5, 48.1) and updatePos rewrites the field as
    // "48.100000,11.500000". A missing comma or unparsable text leaves actGPSPos unchanged, since
    // it is assigned only after both parts parse.
    String tmpLat = "";
    String tmpLong = "";
    double dLat = -1;
    double dLong = -1;
    String s = actPosField.getText();
    int comma = s.indexOf(",");
    if (comma > 0) {
    	tmpLat = s.substring(0, comma);
    	tmpLong = s.substring(comma + 1);
    	try {
           dLong = (new Double(tmpLong)).doubleValue(); 
           dLat = (new Double(tmpLat)).doubleValue(); 
       	actGPSPos = new Coordinate(dLong, dLat);
    	} catch (Exception e) {
    		System.out.println(e);
            e.printStackTrace(); 
    	}
    }
   
    // Normalises the field to the format of the position actually used, then repaints at the
    // current zoom, angle and position.
    updatePos();
    canvas.paintMap(actZoomIndex, actAngleIndex, actGPSPos);
  }

  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowDeactivated(WindowEvent w) {}
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowActivated(WindowEvent w) {}
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowIconified(WindowEvent w) {}
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowDeiconified(WindowEvent w) {}
  
  /***********************************************
  * exits the program on close
  *
  ***********************************************/
  public void windowClosing(WindowEvent w) {
    // Closing the window ends the whole process; the other window events are ignored.
    System.exit(0);
  }
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowOpened(WindowEvent w) {}
  
  /***********************************************
  * Not used
  *
  ***********************************************/
  public void windowClosed(WindowEvent w) {}
}
