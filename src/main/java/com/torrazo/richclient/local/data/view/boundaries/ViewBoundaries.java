package com.torrazo.richclient.local.data.view.boundaries;

import com.torrazo.richclient.local.data.gatewaytypes.DataValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRange;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayRangeBound;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.unipaas.management.exp.ExpVal;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;

/**
 * A set of boundary conditions for a column in a dataview.
 */
public class ViewBoundaries
{	
	private int position;
	private Boundary lowerBound;
	private Boundary upperBound;
	private boolean descending;
	private DataType dataType;
	private FieldDefinition range;
	
	/**
	 * Build a range specification.
	 * 
	 * @param hasBound  true if the bound has a value
	 * @param status	true if the condition is on a min or max
	 * @param value     an expression value 
	 * @param limit     a limit character
	 * 
	 * @return a dataview range specification 
	 */
	private GatewayRangeBound buildRangeSpec(boolean hasBound, boolean status, ExpVal value, char limit, boolean convert)
	{
		// Callers pass the boundary's convert flag as status and its static flag as convert.
		GatewayRangeBound rangeBound = new GatewayRangeBound();

		rangeBound.setType(rangeType(hasBound, status));
		
		if (hasBound)
		{
			rangeBound.setValue(buildBound(value, limit));

			// The convert flag is only ever set to true here, never cleared.
			if (convert)
				rangeBound.setConvertFlag(true);
		}

		return (rangeBound);
	}

	/**
	 * Build a virtual data bound from an expression.
	 * 
	 * @param value  an expression value 
	 * @param limit  a limit character
	 * 
	 * @return a data value
	 */
	private DataValue buildBound(ExpVal value, char limit)
	{
		DataValue dataValue = new DataValue();

		// For a null value only the null flag is set. Types not listed below also leave the data
		// value empty.
		dataValue.setNull(value.isNullValue());
		
		if (!value.isNullValue())
			switch (value.getType())
			{
			case NUMERIC:
			case DATE:
			case TIME:
				dataValue.setNumericValue(value.getNumeric());
				break;

			// Booleans are stored as 1 for true and 0 for false.
			case BOOLEAN:
				dataValue.setIntValue(value.getBooleanValue() ? 1 : 0);
				break;

			case UNICODE:
			case ALPHA:
			    dataValue.setStringValue(value.getString());
			    break;
			}

		return dataValue;
	}

	/**
	 * Get boundary type 
	 * 
	 * @param hasBound  true is the bound is set
	 * @param status    true is the bound is on a min or max
	 */
	private RangeType rangeType(boolean hasBound, boolean status)
	{
		// No bound gives RANGE_NO_VAL. A bound gives RANGE_MIN_MAX when status is true, otherwise
		// RANGE_PARAM.
		RangeType rangeType = RangeType.RANGE_NO_VAL;
		
	    if (hasBound)
	      rangeType = status ? RangeType.RANGE_MIN_MAX : RangeType.RANGE_PARAM;

	    return rangeType;
	}
	
	public final int getPosition()
	{
		return position;
	}
	
	public final void setPosition( int position )
	{
		this.position = position;
	}
	
	public final void setRange(FieldDefinition range)
	{
		this.range = range;
	}
	
	public final void setDescending(boolean descending)
	{
		this.descending = descending;
	}

	public final void setDataType(DataType dataType)
	{
		this.dataType = dataType;
	}

	public final void setLowerBound( Boundary bounds )
	{
		this.lowerBound = bounds;
	}
	
	public final Boundary getLowerBound()
	{
		return lowerBound;
	}

	public final void setUpperBound( Boundary bounds )
	{
		this.upperBound = bounds;
	}
	
	public final Boundary getUpperBound()
	{
		return upperBound;
	}

	public final boolean isDescending()
	{
		return descending;
	}
	
	public final DataType getDataType()
	{
		return dataType;
	}

	public final FieldDefinition getRange()
	{
		return range;
	}


	/**
	 * Build the lower limit boundary.
	 * 
	 * @return a dataview range specification.
	 */
	public final GatewayRange buildLowerLimit()
	{
		GatewayRange limit = new GatewayRange();

		limit.setPosition(getPosition());
		
		// init runs before any getter is read. The lower boundary always passes false, while
		// buildUpperLimit passes true only for ascending columns. The lower bound must be set,
		// since it is dereferenced without a check.
		getLowerBound().init(false);
		
		// Char 0 is the limit for the min side and maxChar for the max side. maxChar depends on
		// whether the display is Japanese.
		int maxChar = DisplayWidth.isJapanese() ? 0xFFEE : 0x7FFF;
		
		// Both min and max come from the same boundary, so one boundary yields a complete range.
		limit.setMin(buildRangeSpec(getLowerBound().hasLower(), getLowerBound().isConvertFlag(), getLowerBound().getLower(), (char) 0, getLowerBound().isLowerStatic()));
		
		limit.setMax(buildRangeSpec(getLowerBound().hasUpper(), getLowerBound().isConvertFlag(), getLowerBound().getUpper(), (char) maxChar, getLowerBound().isUpperStatic()));
		
		return limit;
	}

	/**
	 * Build the upper limit boundary.
	 * 
	 * @return a dataview range specification.
	 */
	public final GatewayRange buildUpperLimit()
	{
		GatewayRange limit = new GatewayRange();

		limit.setPosition(getPosition());

		// The upper bound must be set before this is called.
		getUpperBound().init(!isDescending());

		int maxChar = DisplayWidth.isJapanese() ? 0xFFEE : 0x7FFF;

		limit.setMin(buildRangeSpec(getUpperBound().hasLower(), getUpperBound().isConvertFlag(), getUpperBound().getLower(), (char) 0, getUpperBound().isLowerStatic()));

		limit.setMax(buildRangeSpec(getUpperBound().hasUpper(), getUpperBound().isConvertFlag(), getUpperBound().getUpper(), (char) maxChar, getUpperBound().isUpperStatic()));
		
		return limit;
	}

	/**
	 * Get the date limit.
	 * 
	 * @return 0 for no date limit
	 */
	public final long getDateLimit()
	{
		// Only a DATE column with a range field set yields a limit, which is the range's
		// null-field id. All other cases give 0.
		return (getDataType() == DataType.DATE && getRange() != null) ? getRange().getNullFieldId() : 0;
	}

	/**
	 * Get the time limit.
	 * 
	 * @return 0 for no time limit
	 */
	public final int getTimeLimit()
	{
		// Only a TIME column with a range field set yields a limit. The range's id is narrowed to
		// int here, unlike the date limit, which stays long.
		return (getDataType() == DataType.TIME && getRange() != null) ? (int) getRange().getId() : 0;
	}
}
