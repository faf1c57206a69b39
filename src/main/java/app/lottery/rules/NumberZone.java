package app.lottery.rules;

public class NumberZone {
   public int pageSize;
   public int pageCount;
   public int cursor;
   public String label;
   public int total;
   public int buffer[];
   public boolean enabled;
   public int maxPicks;
   public int minPicks;
   public int limit;
   public String title;
   
   /**
    * Builds a buffer of total zeroed slots. Its length is fixed here, and a negative total throws
    * NegativeArraySizeException.
    */
   public NumberZone( int total ) {
      int i;
      
      this.cursor = 0;
      this.enabled = true;
      this.total = 0;
      this.total = total;
      buffer = new int[ this.total ];
      for( i = 0; i < this.total; i++ ) {
         buffer[ i ] = 0;   
      }
   }
   
   public int getPageSize() {
      return( this.pageSize );
   }

   public int getPageCount() {
      return( this.pageCount );
   }

   public int getCursor() {
      return( this.cursor );
   }
   
   public String getLabel() {
      return( label );
   }
   
   public int getTotal() {
      return( this.total );
   }
   
   public int[] getBuffer() {
      return( this.buffer );
   }
   
   public int getMaxPicks() {
      return( this.maxPicks );
   }
   
   public int getMinPicks() {
      return( this.minPicks );
   }
   
   public int getLimit() {
      return( this.limit );
   }
   
   public String getTitle() {
      return( this.title );
   }
   
   public boolean isEnabled() {
      return( this.enabled );   
   }
   
   /**
    * Rounds the page count up so a partial last page still counts, e.g. total 25 with pageSize 10
    * gives 3 pages and total 20 gives 2. A pageSize of 0 throws ArithmeticException before any
    * field changes.
    */
   public void setPageSize( int pageSize ) {
      if( total % pageSize == 0 ) {
         pageCount = ( total / pageSize );
      } else { 
         pageCount = ( total / pageSize ) + 1;
      }  
      this.pageSize = pageSize;
   }
   
   public void setCursor( int cursor ) {
      this.cursor = cursor;
   }

   public void setEnabled( boolean enabled ) {
      this.enabled = enabled;
   }
   
   public void setLabel( String label ) {
      this.label = label;
   }
   
   /**
    * Only the field changes. pageCount keeps the value from the last setPageSize call and the
    * buffer keeps its built length.
    */
   public void setTotal( int total ) {
      this.total = total;
   }
      
   /**
    * Zeroes the first total slots and assumes total is no larger than the buffer length.
    */
   public void clearBuffer() {
      int i;
      
      for( i = 0; i < total; i++ ) {
         buffer[ i ] = 0;
      }
   }
   
   public void setMaxPicks( int maxPicks ) {
      this.maxPicks = maxPicks;
   }

   public void setMinPicks( int minPicks ) {
      this.minPicks = minPicks;
   }
   
   public void setLimit( int limit ) {
      this.limit = limit;
   }

   public void setTitle( String title ) {
      this.title = title;
   }
}
