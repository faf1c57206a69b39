package app.lottery.rules;

/**
 * Holds plain text display settings. Width and height start at 0 and the strings stay null until
 * they are set.
 */
public class TextStyle {
   public String prefix;
   public String suffix;
   public String text;
   public String label;
   public int width;
   public int height;
   
   /**
    * Sets both sizes to 0 so a style with no sizes set reports no extent rather than an arbitrary
    * one.
    */
   public TextStyle() {
      this.width = 0;
      this.height = 0;
   }
   
   public String getPrefix() {
      return( this.prefix );
   }

   public String getSuffix() {
      return( this.suffix );
   }

   public String getText() {
      return( this.text );
   }

   public String getLabel() {
      return( this.label );
   }

   public int getWidth() {
      return( this.width );
   }

   public int getHeight() {
      return( this.height );
   }
   
   public void setPrefix( String prefix ) {
      this.prefix = prefix;
   }
   
   public void setSuffix( String suffix ) {
      this.suffix = suffix;
   }
   
   public void setText( String text ) {
      this.text = text;
   }
   
   public void setLabel( String label ) {
      this.label = label;
   }
   
   public void setWidth( int width ) {
      this.width = width;
   }
   
   public void setHeight( int height ) {
      this.height = height;
   }
}
