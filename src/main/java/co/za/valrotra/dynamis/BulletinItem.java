/*
 * Holds one bulletin's text fields, set by its constructor; HasPhoto and Photo are not set there,
 * so they stay false and null until assigned.
 */
package co.za.valrotra.dynamis;

public class BulletinItem {

	public String Registered;
	public String Bulletin;
	public String FileName;
	public String ModuleName;
	public String Landscape;
	public boolean HasPhoto;
	public String Photo;

	public BulletinItem(String Registered, String Bulletin, String FileName, String ModuleName,
			String Landscape) {
		super();
		this.Registered = Registered;
		this.Bulletin = Bulletin;
		this.FileName = FileName;
		this.ModuleName = ModuleName;
		this.Landscape = Landscape;

	}
}
