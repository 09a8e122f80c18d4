package oracle.xdo.common.cci;

/**
 * Graph information.
 *
 */
public interface GraphInfo {

  // Presentation types.
  
  /** A 2D graph.
   * @return A 2D graph
   */
  static final int PRESENT_2D = 0;
  /** A 3D graph.
   * @return A 3D graph
   */
  static final int PRESENT_3D = 1;

  // Graph types
  
  /** Unknown graph type, which will be treated as column graph
   * @return Unknown graph type, which will be treated as column graph
   */
  static final int TYPE_UNKNOWN = 0;
  // All bar graphs
  
  /** All column graphs
   * @return  All column graphs
   */
  static final int TYPE_COLUMN = 1;
  /** All bar graphs
   * @return All bar graphs
   */
  static final int TYPE_BAR = 2;
  // All line graphs
  /** All line graphs
   * @return All line graphs
   */
  static final int TYPE_LINE = 3;
  /** Pie graphs
   *  @return Pie graphs
   */
  static final int TYPE_PIE = 4;
  // All donut graphs
  /** All donut graphs
   * @return All donut graphs
   */
  static final int TYPE_DOUGHNUT = 5;
  /** All area graph
   * @return All area graph
   */
  static final int TYPE_AREA = 6;
  /** All Scatter
   * @return All Scatter
   */
  static final int TYPE_SCATTER = 7;
  /** All Radar
   * @return All Radar
   */
  static final int TYPE_RADAR = 8;
  /** All Surface
   * @return All Surface
   */
  static final int TYPE_SURFACE = 9;
  /** All ticks
   * @return All ticks
   */
  static final int TYPE_TICK = 10;



  //graph variant subtypes
  
  /**
   * Normal
   * @return Normal
   */
  static final int SUBTYPE_NORMAL = 0;
  /**
   * Stacked
   * @return Stacked
   */
  static final int SUBTYPE_STACKED = 1;
  /**
   * Stack flat (No perspective )
   * @return Stack flat (No perspective )
   */
  static final int SUBTYPE_STACKEDFLAT = 2;
  /**
   * Clustered
   * @return Clustered
   */
  static final int SUBTYPE_CLUSTERED = 3;
  /**
   * Pie of pie
   * @return Pie of pie
   */
  static final int SUBTYPE_PIE_OF_PIE = 4;
  /**
   * Exploded pie
   * @return Exploded pie
   */
  static final int SUBTYPE_EXPLODED_PIE = 5;
  /**
   * Bar of pie
   * @return Bar of pie
   */
  static final int SUBTYPE_BAR_OF_PIE = 6;
  /**
   * Exploded doughnut
   * @return Exploded doughnut
   */
  static final int SUBTYPE_EXPLODED_DOUGHNUT = 7;
  /**
   * Scatter connected line
   * @return Scatter connected line
   */
  static final int SUBTYPE_SCATTER_CONNECT_LINE = 8;
  /**
   * Scatter connected curve
   * @return Scatter connected curve
   */
  static final int SUBTYPE_SCATTER_CONNECT_CURVE = 9;

  /**
   * Bubble size: Undefined value
   * @return Bubble size: Undefined value
   */
   static final int BUBBLE_SIZE_UNKNOWN = 0;
  /**
   * Bubble size: Area
   * @return Bubble size: Area
   */
  static final int BUBBLE_SIZE_AREA = 1;
  /**
   * Bubble size: Width
   * @return Bubble size: Width
   */
  static final int BUBBLE_SIZE_WIDTH = 2;


  /**
   * Set information associated with graph type.
   *
   * @param graphType the graph type. Possible values are the following.
   * LINE, BAR, COLUMN, PIE, DOUGHNUT, AREA, SCATTER, RADAR, SURFACE.
   */
  public void setGraphType(int graphType);

  /**
   * Gets information associated with graph types.
   *
   * @return the graph type. Possible values are the following. LINE, BAR,
   * 		COLUMN, PIE, DOUGHNUT, AREA, SCATTER, RADAR, SURFACE.
   */
  public int getGraphType();

  /**
   * Sets information associated with graph subtype.
   *
   * @param graphSubType the graph subtype. Possible values are the following.
   * STACKED (which allows clustered graphs to have the series
   *     stacked from the same path origin (ERROR in the circular
   *     graphs)), STACKEDFLAT, CLUSTERED, PIE_OF_PIE, EXPLODED_PIE. BAR_OF_PIE,
   *     EXPLODED_DOUGHNUT, SCATTER_CONNECT_LINE, SCATTER_CONNECT_CURVE.
   */
  public void setGraphSubType(int graphSubType);

  /**
   * Gets information associated with graph subtype.
   *
   * @return the graph subtype. Possible values are the following.
   * STACKED (which allows clustered graphs to have the series
   *     stacked from the same path origin (ERROR in the circular
   *     graphs)), STACKEDFLAT, CLUSTERED, PIE_OF_PIE, EXPLODED_PIE. BAR_OF_PIE,
   *     EXPLODED_DOUGHNUT, SCATTER_CONNECT_LINE, SCATTER_CONNECT_CURVE.
   */
  public int getGraphSubType();

  /** Returns whether Graph subtype support 3D graphs.
   *
   * @return True if supports, otherwise false;
   */
  public boolean is3DOK();

  /**
   * Set the graph dimension.
   * @param dimension PRESENT_2D or PRESENT_3D
   */
  public void setDimension(int dimension);


  /**
   * get the graph dimension - whether this is a 3D graph or not.
   * @return the presentation type (2D/3D) of the graph.
   * Which takes the value of PRESENT_2D or PRESENT_3D.
   */
  public int getDimension();

  /**
   * Sets the rotation of the graph measured in degree of rotation along the Y-axis.
   * @param rotate the rotation in degrees. (0 - 360)
   */
   public void set3DRotate(float rotate);

  /**
   * Gets the rotation of the graph measured in degree of rotation along the Y-axis.
   * @return the rotation in degrees. (0 - 360)
   */
  public float get3DRotate();

  /**Sets the elevation of the graph measured in degrees from 0 to 90 representing
   * the angle from the pivot points where the graph is rotating around the x-axis
   * at the graph center. Range 0 - 90, default 25.
   * @param elevate the elevation in degrees. (0 - 90)
   */
  public void set3DElevate(float elevate);

   /**Gets the elevation of the graph measured in degrees from 0 to 90 representing
   * the angle from the pivot points where the graph is rotating around the x-axis
   * at the graph center. Range 0 - 90, default 25.
   *
   * @return the elevation in degrees. (0 - 90)
   */
  public float get3DElevate();

  /**  Sets the scaling factor of the graph.
   * Range 0 - 100. Default 100.
   * @param distance the graph scale factor.
   */
  public void set3DDistance(float distance);

  /**Gets the scaling factor of the graph.
   * Range 0 - 100. Default 100.
   * @return the graph scale factor.
   */
  public float get3DDistance();

  /**Sets 3D graph height, relative to the 3D graph depth
   * If none is specified, the graph height will be the default value 100.
   *
   * @param height The height of the graph. Default 100 (Note: Default graph
   * depth is also 100, so the ratio will still be 1 and it is slightly difference
   * from Excel (Excel relative height default is 80).
   */
  public void set3DHeight(float height);

  /**Gets 3D graph height, relative to the 3D graph depth
   * If none is specified, the graph height will be the default value 100.
   *
   * @return The height of the graph. Default 100 (Note: Default graph
   * depth is also 100, so the ratio will still be 1 and it is slightly difference
   * from Excel (Excel relative height default is 80).
   */
  public float get3DHeight();


  /**Sets 3D graph depth.
   * The depth of the graph in units, 100 representing 100%.
   * If none is specified, the graph depth will be the default value 100.
   * @param dept Range 0 - 100. Default 100.
   */
  public void set3DDept(float dept);

  /**Gets 3D graph depth. Range 0 - 100. Default 100.
   * @return the depth of the graph in units.
   */
  public float get3DDept();


  /** True with right angle axis set perspective
   * @param has3DPerspective true with right angle axis set perspective
   */
  public void setHas3DPerspective( boolean has3DPerspective);
 
  /** Return indication whether right angle axis set perspective
   * @return indication whether right angle axis set perspective
   */
  public boolean getHas3DPerspective();


  /**
   * get indication whether Multiple bars/lines etc.
   *  is clustered and shown at a single point in 3D.
   * @return indication whether Multiple bars/lines etc.
   *  is clustered and shown at a single point in 3D.
   */
  public boolean getHas3DCluster();

  /**
   * set indication whether Multiple bars/lines etc.
   * is clustered and shown at a single point in 3D.
   *
   * @param has3DCluster indication whether Multiple bars/lines etc.
   * is clustered and shown at a single point in 3D.
   */
  public void setHas3DCluster(boolean has3DCluster);

  /**
   * set whether apply scaling for 3D graph creation
   * @param has3DScaling whether apply scaling for 3D graph creation
   */
  public void setHas3DScaling(boolean has3DScaling);

  /**
   * whether apply scaling for 3D graph creation
   * @return whether apply scaling for 3D graph creation
   */
  public boolean setHas3DScaling();

  /**
   * set whether 3D graph has 2D walls
   * @param has2DWalls whether 3D graph has 2D walls
   */
  public void setHas2DWalls(boolean has2DWalls);

  /**
   * whether 3D graph has 2D walls
   * @return whether 3D graph has 2D walls
   */
  public boolean getHas2DWalls();

  /**
   * Sets a gap
   * @param gap the gap
   */
  public void setGap(float gap);

  /**
   * Returns a gap
   * @return the gap
   */
  public float getGap();

  /**
   * Sets a overlap.
   * Overlap is only applicable for two-dimensional bar and column charts.
   * This property is ignored for all chart types other than two-dimensional bar and column charts.
   * @param overlap the overlap
   */
  public void setOverlap(float overlap);

  /**
   * Returns a overlap.
   * Overlap is only applicable for two-dimensional bar and column charts.
   * This property is ignored for all chart types other than two-dimensional bar and column charts.
   * @return the overlap
   */
  public float getOverlap();


  /**
   * Sets whether 3D graph has shadow
   * @param hasShadown whether 3D graph has shadow
   */
  public void setHasShadown( boolean hasShadown);

  /**
   * Get whether 3D graph has shadow
   * @return whether 3D graph has shadow
   */
  public boolean getHasShadown();

  /**
   * set Transposes row and column data in the plot.
   * True if the data columns are plotted as series and the data rows are plotted as categories.
   * False if the data rows are plotted as series and the data columns are plotted as categories  
   *
   * @param isTransposed specify whether draw transposed
   */
  public void setIsTransposed(boolean isTransposed);

  /**
   * get Transposes row and column data in the plot.
   * True if the data columns are plotted as series and the data rows are plotted as categories.
   * False if the data rows are plotted as series and the data columns are plotted as categories
   *
   * @return whether drawing transposed
   */
  public boolean getIsTransposed();

  /**
   * Sets valid for pie charts only.
   * This parameter specifies whether leader lines are displayed for this pie chart.
   * By default, no leader lines are displayed.
   *
   * @param hasLeaderLines to specify whether has leader lines
   */
  public void setHasLeaderLines(boolean hasLeaderLines);


  /**
   * Gets valid for pie charts only.
   * This parameter specifies whether leader lines are displayed for this pie chart.
   * By default, no leader lines are displayed.
   * @return whether has leader lines
   */
  public boolean getHasLeaderLines();

  /**
   * Sets whether has bubble size series
   * @param hasBubble whether has bubble size series
   */
  public void setHasBubble(boolean hasBubble);


  /**
   * Gets whether has bubble size series
   * @return whether has bubble size series
   */
  public boolean getHasBubble();

  /**
   * Sets Used if size is set for a positive value. If negative value is set, its
   * absolute value will be used instead with this property.
   *
   * @param hasNegBubble Use if size is set for a positive value. If negative value is set, its
   * absolute value will be used instead with this property..
   */
  public void setHasNegBubble(boolean hasNegBubble);


 /**
  * Gets Used if size is set for a positive value. If negative value is set, its
  * absolute value will be used instead with this property.
  *
  * @return Use if size is set for a positive value. If negative value is set, its
  * absolute value will be used instead with this property.
  */
  public boolean getHasNegBubble();

  /**
  * Indicates type of size. These constants may apply to the value returned in
  * in the getSeriesBubble() method.
  *
  * BUBBLE_SIZE_UNKNOWN = 0; Unknown
  * BUBBLE_SIZE_AREA = 1; Represents the sizes of bubbles in the chart.
  * BUBBLE_SIZE_WIDTH = 2; Represents the width of the bubble.
  *
  * @param bubbleSize Indicate type of size
  */
  public void setBubbleSize(int bubbleSize);

  /**
  * Gets Indicates type of size. These constants may apply to the value returned
  * in the getSeriesBubble() method.
  *
  * BUBBLE_SIZE_UNKNOWN = 0; Unknown
  * BUBBLE_SIZE_AREA = 1; Represents the sizes of bubbles in the chart.
  * BUBBLE_SIZE_WIDTH = 2; Represents the width of the bubble.
  *
  * @return Indicate type of size
  */
  public int getBubbleSize();


 /** Sets Represents the proportion of the graphic's width/size and thickness.
  * This value is a float between 0 and 1. The corresponding ratio is the other value's ratio.
  *
  * @param bubleSizeRatio the ratio
  */
  public void setBubleSizeRatio(float bubleSizeRatio);

  
  /** Gets Represents the proportion of the graphic's width/size and thickness.
  * This value is a float between 0 and 1. The corresponding ratio is the other value's ratio.
  *
  * @return the ratio
  */
  public float getBubleSizeRatio();

}
