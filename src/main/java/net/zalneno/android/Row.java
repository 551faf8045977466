/*
 * Plain holder for the values one list row displays, shared by every RowAdapter layout. Each
 * constructor fills a different subset of fields and leaves the rest null or zero, and RowAdapter
 * reads only the getters that the chosen layout binds. The int icon holds a drawable id, a color
 * value or a color resource id depending on the layout: NewsFragment passes a resolved color,
 * while row_terremoto resolves it as a resource.
 */
package net.zalneno.android;

public class Row {

	private String title;
	private String subtitle;
	private String fascia;
	private String fasciaTipo;
	private int icon;
	private String prec;
	private String temp;
	private String vento;
	private int ventoIcon;
	
	public Row(String title, String subtitle, int icon) {

		this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
   }
   
   public Row(String title, String subtitle, String fascia, int icon) {

		this.title = title;
       this.subtitle = subtitle;
       this.icon = icon;
       this.fascia = fascia;
  }
   
   public Row(String title) {

		this.title = title;
  }
   
   public Row(String fascia, String fasciaTipo, int icon, String prec, String temp, String vento, int ventoIcon) {
   	
   	this.fascia = fascia;
       this.fasciaTipo = fasciaTipo;
       this.icon = icon;
       this.prec = prec;
       this.temp = temp;
       this.vento = vento;
       this.ventoIcon = ventoIcon;
  }
   
   public Row(String title, String subtitle, String fascia, String prec, int icon) {

		this.title = title;
       this.subtitle = subtitle;
       this.fascia = fascia;
       this.prec = prec;
       this.icon = icon;
  }

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIcon() {
		return icon;
	}
	
	public String getFascia() {
		return fascia;
	}
	
	public String getPrec() {
		return prec;
	}
	
	public String getTemp() {
		return temp;
	}
	
	public String getVento() {
		return vento;
	}
	
	public int getVentoIcon() {
		return ventoIcon;
	}
	
	public String getFasciaTipo() {
		return fasciaTipo;
	}
}
