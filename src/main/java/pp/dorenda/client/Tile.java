/*
 * Holds one map tile's url string, its grid indices, the longitude and latitude of its center and
 * a loaded image, and converts between geographic positions and pixel positions inside the tile.
 * Both conversions read scale, rotation and tile size from the shared TileArray, so that array
 * must be set up before either is called.
 */
package pp.dorenda.client;

import java.awt.image.BufferedImage;

public class Tile
{
   String url = null;
   private int indexx = -1,indexy = -1;
   private double centerx = -1,centery = -1;
   BufferedImage image = null;

   TileArray tileArray = null;

   public Tile(TileArray tilearray,String url,int indexx,int indexy,double centerx,double centery)
   {
      this.tileArray = tilearray;

      this.url     = url;
      this.indexx  = indexx;
      this.indexy  = indexy;
      this.centerx = centerx;
      this.centery = centery;
   }

   public String getUrl()
   {
      return url;
   }

   public int getIndexx()
   {
      return indexx;
   }

   public int getIndexy()
   {
      return indexy;
   }

   public double getCenterx()
   {
      return centerx;
   }

   public double getCentery()
   {
      return centery;
   }

   protected void setImage(BufferedImage image)
   {
      this.image = image;
   }

   public BufferedImage getImage()
   {
      return image;
   }

   /**
    * Scales the offset from the tile center by pixels per degree, rotates it with the array's sine
    * and cosine, then shifts it by half the tile size. Example with angle 0, 100 pixels per
    * degree, 256-pixel tiles and center longitude 10: longitude 10.5 gives dx = 100*(10-10.5) =
    * -50 and x = round(-50+128) = 78.
    */
   public int[] geo2pixel(double longitude,double latitude)
   {
      int xy[] = new int[2];

      double dx = tileArray.getPixelperdeglong()*(centerx-longitude);
      double dy = tileArray.getPixelperdeglat()*(centery-latitude);

      double rdx = dx*tileArray.getCosA()+dy*tileArray.getSinA();
      double rdy = -dx*tileArray.getSinA()+dy*tileArray.getCosA();

      xy[0] = (int)Math.round(rdx+tileArray.getTilesizex()/2);
      xy[1] = (int)Math.round(rdy+tileArray.getTilesizey()/2);

      return xy;
   }

   /**
    * Inverts geo2pixel: recentres the pixel, rotates with the transposed matrix, then divides by
    * pixels per degree and subtracts from the center. Half sizes use integer division here as in
    * geo2pixel.
    */
   public double[] pixel2geo(int x,int y)
   {

      double geo[] = new double[2];

      int tilex0 = x-tileArray.getTilesizex()/2;
      int tiley0 = y-tileArray.getTilesizey()/2;

      double rdx =  tilex0*tileArray.getCosA()-tiley0*tileArray.getSinA();
      double rdy =  tilex0*tileArray.getSinA()+tiley0*tileArray.getCosA();

      geo[0] = centerx-rdx/tileArray.getPixelperdeglong();
      geo[1] = centery-rdy/tileArray.getPixelperdeglat();

      return geo;
   }

   public void dump()
   {
     System.out.println("Tile");
     System.out.println("url="+url);
     System.out.println("indexx="+indexx);
     System.out.println("indexy="+indexy);
     System.out.println("centerx="+centerx);
     System.out.println("centery="+centery);
   }
}
