/*
 * Holds the scale, rotation and tile size shared by all tiles of one grid and stores the tiles in
 * a tilesx by tilesy array. setTilesx and setTilesy must run before the first setTile, which
 * allocates the array from them.
 */
package pp.dorenda.client;

public class TileArray
{
   private int tilesx = -1,tilesy = -1;
   private double angle = -1;
   private double sinA = -1,cosA = -1;
   private double pixelperdeglong = -1,pixelperdeglat = -1;
   private int tilesizex = -1,tilesizey = -1;
   private int startIndexX = -1,startIndexY = -1;
   private boolean startIndexSet = false;

   private Tile tiles[][] = null;

   protected void setTilesx(int tilesx)
   {
      this.tilesx = tilesx;
   }

   public int getTilesx()
   {
      return tilesx;
   }

   protected void setTilesy(int tilesy)
   {
      this.tilesy = tilesy;
   }

   public int getTilesy()
   {
      return tilesy;
   }

   /**
    * Keeps the angle in degrees but caches the sine and cosine of its negation in radians for
    * Tile's rotation; 90 gives sinA = -1 and cosA close to 0.
    */
   protected void setAngle(double angle)
   {
      this.angle = angle;
      double d = -angle*Math.PI/180.0;
      sinA = Math.sin(d);
      cosA = Math.cos(d);
   }

   public double getAngle()
   {
      return angle;
   }

   public double getSinA()
   {
      return sinA;
   }

   public double getCosA()
   {
      return cosA;
   }

   protected void setPixelperdeglong(double pixelperdeglong)
   {
      this.pixelperdeglong = pixelperdeglong;
   }

   public double getPixelperdeglong()
   {
      return pixelperdeglong;
   }

   protected void setPixelperdeglat(double pixelperdeglat)
   {
      this.pixelperdeglat = pixelperdeglat;
   }

   public double getPixelperdeglat()
   {
      return pixelperdeglat;
   }

   protected void setTilesizex(int tilesizex)
   {
      this.tilesizex = tilesizex;
   }

   public int getTilesizex()
   {
      return tilesizex;
   }

   protected void setTilesizey(int tilesizey)
   {
      this.tilesizey = tilesizey;
   }

   public int getTilesizey()
   {
      return tilesizey;
   }

   /**
    * Tiles are placed relative to the first tile stored, so later indices must lie within tilesx
    * by tilesy from it or the array access throws; e.g. first tile (5,7), then tile (6,7) lands in
    * cell [1][0].
    */
   public void setTile(Tile tile)
   {
      if(tiles==null) tiles = new Tile[tilesx][tilesy];

      if(!startIndexSet)
      {
         startIndexSet = true;
         startIndexX = tile.getIndexx();
         startIndexY = tile.getIndexy();
      }

      tiles[tile.getIndexx()-startIndexX][tile.getIndexy()-startIndexY] = tile;
   }

   /**
    * Takes zero-based array positions, not the tile indices passed through setTile.
    */
   public Tile getTile(int indexx,int indexy)
   {
      return tiles[indexx][indexy];
   }

   public void dump()
   {
     System.out.println("TileArray");
     System.out.println("tilesx="+tilesx);
     System.out.println("tilesy="+tilesy);
     System.out.println("angle="+angle);
     System.out.println("pixelperdeglong="+pixelperdeglong);
     System.out.println("pixelperdeglat="+pixelperdeglat);
     System.out.println("tilesizex="+tilesizex);
     System.out.println("tilesizey="+tilesizey);

      for(int x = 0;x < tiles.length;x++)
     {
        for(int y = 0;y < tiles[x].length;y++)
        {
           tiles[x][y].dump();
        }
     }
   }
}
