package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyFlags;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.SegmentFlags;
import com.torrazo.richclient.local.data.view.fields.FieldAccessor;
import com.torrazo.richclient.tasks.sort.SortEntry;
import com.torrazo.richclient.tasks.sort.TaskSorter;
import com.torrazo.util.DataType;
import com.torrazo.util.KeyUniqueness;

/**
 * Builds a virtual key from the sort criteria of a view.
 */
public class ViewKeyBuilder
{	
	private ViewDefinition view;
	private TaskSorter sorter;

	public ViewKeyBuilder(ViewDefinition view, TaskSorter sorter)
	{
		this.view = view;
		this.sorter = sorter;
	}
	
	/**
	 * Check if a key can be built from this field.
	 * 
	 * @param column  a column in the dataview
	 * @return true if the field can be used in a key
	 */
	private boolean isIndexable(int column)
	{
		// Sort columns are 1-based, while the field list is 0-based.
		FieldAccessor field = view.getDataView().getFields().get(column - 1);

		// Only non-editable fields with length -1 can be indexed. A TIME field with a positive
		// null-field id also needs the field with that id among the sort columns, or it falls
		// through to false. The else belongs to the TIME test.
		if (!field.isEditable() && field.getLength() == -1) 
		{
			FieldDefinition definition = view.getDefinition(view.getFieldPosition(column - 1));

			if (definition.getTypeChar() == DataType.TIME.getCode() && definition.getNullFieldId() > 0)
				for (int i = 0; i < sorter.size(); i++)
				{
					SortEntry entry = sorter.get(i);
					
					FieldDefinition other = view.getDefinition(view.getFieldPosition(entry.getColumn() - 1));

					if (other.getId() == definition.getNullFieldId())
						return true;
				}
				else
					return true;
		}

		return false;
	}
	
	/**
	 * Build a virtual key from an array of sort criteria.
	 */
	public final KeyDefinition buildKey()
	{
		KeyDefinition key = new KeyDefinition();
		
		key.addFlag(KeyFlags.KEY_SORT_MASK);
		key.addFlag(KeyFlags.KEY_TYPE_VIRTUAL);
		
		// set uniqueness flag
		
		if (view.getDataView().getPrimaryKey().getUniqueness() == KeyUniqueness.UNIQUE)
			key.addFlag(KeyFlags.UNIQUE_KEY_MODE_MASK);
		else
			key.addFlag(KeyFlags.DUPLICATE_KEY_MODE_MASK);

		// Sort entries whose columns cannot be indexed are skipped, and the rest keep their sort
		// order as segments.
		for (int i = 0; i < sorter.size(); i++)
			if (isIndexable(sorter.get(i).getColumn()))
			{
				SortEntry entry = sorter.get(i);
				
				KeySegment segment = buildSegment(entry.isAscending(), entry.getColumn());
				
				key.segments.add(segment);
			}
		
		// Returns null when no segment was added, including when the sorter is empty, so callers
		// must check for null.
		return key.segments.size() == 0 ? null : key;
	}
	
	/**
	 * Build a key segment from a sort criterion.
	 */
	public final KeySegment buildSegment(boolean ascending, int column)
	{
		KeySegment segment = new KeySegment();
		
		// The column is 1-based, the same as in isIndexable.
		segment.setField(view.getDefinition(view.getFieldPosition(column - 1)));
		
	    segment.setFlags(ascending ? SegmentFlags.SEG_DIR_ASCENDING_MASK : SegmentFlags.SEG_DIR_DESCENDING_MASK);
	    
	    return segment;
	}
}
