/*
 * Immutable holder for the four values read from the server's configuration reply; ServiceClient
 * builds it only once all four are non-negative, and ClientCanvas takes its tile pixel size from
 * it.
 */
package pp.dorenda.client;

public class ServiceConfiguration {
	private int numzooms = -1;
	private int numangles = -1;
	private int tilesizex = -1;
	private int tilesizey = -1;
	
	/**
	 * Values are stored unchecked; a -1 marks a value the server did not send.
	 */
	public ServiceConfiguration(int numzooms, int numangles, int tilesizex, int tilesizey) {
		this.numzooms = numzooms;
		this.numangles = numangles;
		this.tilesizex = tilesizex;
		this.tilesizey = tilesizey;
	}

	public int getNumzooms() {
		return numzooms;
	}

	public int getNumangles() {
		return numangles;
	}

	public int getTilesizex() {
		return tilesizex;
	}

	public int getTilesizey() {
		return tilesizey;
	}

	/**
	 * Writes each value to standard output.
	 */
	public void dump() {
		System.out.println ("ServiceConfiguration");
		System.out.println ("numzooms="+numzooms);
		System.out.println ("numangles="+numangles);
		System.out.println ("tilesizex="+tilesizex);
		System.out.println ("tilesizey="+tilesizey);
	}
}
