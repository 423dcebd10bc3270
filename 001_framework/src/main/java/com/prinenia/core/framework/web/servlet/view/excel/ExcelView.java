/*
 * Fills the workbook that Spring's AbstractExcelView supplies from the model, and Spring then
 * writes it to the response as an .xls download. buildExcelDocument sets download headers and
 * reads the layout string under EXCEL_DATA to pick a builder. singleRowExcel handles one header
 * row whose data rows are Maps. For stacked header rows, excelMultiCreateFile blanks repeated
 * header text and records horizontal and vertical merge rectangles as HeightExcel entries, which
 * excelMultiCell applies before writing rows read from objects by reflection. Both builders apply
 * the optional width and align lists, then store each value as a number when it parses and as text
 * otherwise.
 */
package com.prinenia.core.framework.web.servlet.view.excel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.view.document.AbstractExcelView;

@Component("excelView")
public class ExcelView extends AbstractExcelView {
	/**
	 * Model keys. EXCEL_DATA holds the layout as "//"-separated segments. EXCEL_VALUE holds the
	 * row list. EXCEL_WIDTH is a comma list of width multipliers, with "-1" meaning the base
	 * width. EXCEL_ALIGN is a comma list of "right", "left" or anything else for center.
	 */
	public final static String EXCEL_DATA = "prinenia_excel_data";
	public final static String EXCEL_VALUE = "prinenia_excel_value";
	public final static String EXCEL_WIDTH = "prinenia_excel_width";
	public final static String EXCEL_ALIGN = "prinenia_excel_align";

	/**
	 * Keys of the map that excelMultiCreateFile returns: the merge rectangle list and the array of
	 * header rows.
	 */
	private static final String MULTI_MERGE_KEY = "m";
	private static final String MULTI_CELL_KEY = "c";
	/**
	 * Base column width in POI width units; each EXCEL_WIDTH entry multiplies it.
	 */
	private static final int BASIC_COLUMN_WIDTH = 2275;

	@Override
	protected void buildExcelDocument(Map<String, Object> model, HSSFWorkbook workbook,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		//excel명 만들기
		String excelName = System.currentTimeMillis() + "E";

		//엑셀다운로드 response setting
        response.setContentType("Application/Msexcel");
        // The file and its sheet both take the current epoch milliseconds plus "E" as their name.
        response.setHeader("Content-Disposition","Attachment; Filename=" + excelName + ".xls");

        // Only the substring ", //" selects stacked headers. "No,Name,Name, //No,First,Last,
        // //no,first,last" takes this branch, while "no,No//name,Name" goes to the single-row
        // builder.
        if(((String)model.get(EXCEL_DATA)).indexOf(", //") != -1){ //멀티 타이틀 일때

        	HashMap infoMap = excelMultiCreateFile((String)model.get(EXCEL_DATA));
        	excelMultiCell(model, workbook, response, excelName, infoMap);

        } else {

        	singleRowExcel(model, workbook, response, excelName);

        }
	}

	/**
	 * 한 row짜리 엑셀 만든다.
	 * @param model 데이터
	 * @param workbook excel Data
	 * @param response excel Response
	 * @param excelName excel 명
	 */
	private void singleRowExcel(Map<String, Object> model,
			HSSFWorkbook workbook, HttpServletResponse response,
			String excelName) {

		List<Object> colValue = (List) model.get(EXCEL_VALUE);
		// Each segment must hold "field,label"; a segment without a comma has no tmp[1] and
		// throws.
		String[] colName = ((String) model.get(EXCEL_DATA)).split("//");
		List<Map<String, String>> colNameList = new ArrayList();

		for (String v : colName) {
			String[] tmp = v.split(",");
			Map<String, String> hm = new HashMap();

			hm.put("colMeta", tmp[0]); //DTO변수명
			hm.put("colName", tmp[1]); //실제 표시되는 컬럼이름
			colNameList.add(hm);
		}

		//sheet 만들기
		HSSFSheet sheet = workbook.createSheet(excelName);

		//엑셀에 메뉴생성
		HSSFRow menuRow = sheet.createRow(0);

		for (int i = 0; i < colNameList.size(); i++) {
			HSSFCell cell = menuRow.createCell(i);
			cell.setCellStyle(getMenuProperty(workbook)); //Excel에 사용할 Style결정
			cell.setCellValue(new HSSFRichTextString(colNameList.get(i).get("colName")));
		}

		//컬럼 width설정
		setSheetWidth(model, sheet);
		// A null result means every data cell is centered; otherwise entry j gives the alignment
		// for column j.
		String[] alignInfo = setAlign(model); //-정렬정보
		// One style per column, shared by its cells: a .xls workbook holds at most 4000 styles.
		HSSFCellStyle[] lineStyle = new HSSFCellStyle[colNameList.size()];

		//데이터값 엑셀생성
		for (int i = 0; i < colValue.size(); i++) { //getString Row

			// Data starts at row 1, just under the header row 0.
			HSSFRow row = sheet.createRow(i + 1);
			// In this path each row must be a Map keyed by the field names from EXCEL_DATA.
			Map map = (Map) colValue.get(i);

			//Cells
			for (int j = 0; j < colNameList.size(); j++) {

				HSSFCell cell = row.createCell(j);
				//Excel에 사용할 Style결정
				if (lineStyle[j] == null) {
					lineStyle[j] = getLineProperty(workbook, (alignInfo == null ? HSSFCellStyle.ALIGN_CENTER : Short.parseShort(alignInfo[j])));
				}
				cell.setCellStyle(lineStyle[j]);
				Object value = map.get(colNameList.get(j).get("colMeta"));

				if (value != null) {
					try {
						// Grouping commas are stripped first, so "1,234" is stored as the number
						// 1234.0, while "abc" fails to parse and falls back to text.
						cell.setCellValue(Double.parseDouble((value + "").replaceAll(",", "")));
					} catch (Exception e) { //숫자가 아니면
						cell.setCellValue((value + ""));
					}
				} else {
					cell.setCellValue("");
				}
			}
		}
	}

	@SuppressWarnings({"deprecation"})
	public void excelMultiCell(Map<String, Object> model, HSSFWorkbook workbook,
			HttpServletResponse response, String excelName, HashMap infoMap) throws Exception{
		//excelMultiCreateFile 메서드로 데이터값을 가져온다.
		ArrayList<HeightExcel> mergeList = (ArrayList<HeightExcel>) infoMap.get(MULTI_MERGE_KEY); //엑셀합침
		// Each element is a String[] holding one header row, with repeated titles already blanked.
		Object[] cellTitle = (Object[]) infoMap.get(MULTI_CELL_KEY); //셀컬럼 명
		List<Object> colValue = (List) model.get(EXCEL_VALUE); //엑셀DATA
		String[] colName = ((String) model.get(EXCEL_DATA)).split("//"); //마지막 항목이 데이터 필드명
		// The data columns come only from this last segment, so their count can differ from the
		// header width.
		String[] cellFunction = colName[colName.length-1].split(",");

		//sheet 만들기
        HSSFSheet sheet = workbook.createSheet(excelName);
        HSSFRow row = null;

        //셀제목
        for (int i = 0; i < cellTitle.length; i++) {
            row = sheet.createRow(i);
            for (int j = 0; j < ((String[]) cellTitle[i]).length; j++) {
                HSSFCell cell = row.createCell(j);
                //Excel에 사용할 Style결정
				cell.setCellStyle(getMenuProperty(workbook));
                cell.setCellValue(new HSSFRichTextString(((String[]) cellTitle[i])[j]));
            }
        }

        //합치기셀(m)
        for (int i = 0; i < mergeList.size(); i++) {
        	HeightExcel he = mergeList.get(i);
        	//rowFrom colFrom rowTo colTo
            sheet.addMergedRegion(new Region(he.getFirstRow(), he.getFirstCol(), he.getLastRow(), he.getLastCol()));
        }

        //컬럼 width설정
        setSheetWidth(model, sheet);
        String[] alignInfo = setAlign(model); //-정렬정보
        // One style per column, shared by its cells: a .xls workbook holds at most 4000 styles.
        HSSFCellStyle[] lineStyle = new HSSFCellStyle[cellFunction.length];

        //데이터값 엑셀생성 getString Row
  		for (int i = 0; i < colValue.size(); i++) {

            // Data rows start right under the stacked headers; with two header rows the first data
            // row is row 2.
            row = sheet.createRow(i + cellTitle.length);

            for (int s = 0; s < cellFunction.length; s++) {

            	// Here a row is a plain object whose declared fields are read by reflection, not a
            	// Map as in singleRowExcel.
            	Map map = convertObjectToMap(colValue.get(i));

                HSSFCell cell = row.createCell(s);
                //Excel에 사용할 Style결정
				if (lineStyle[s] == null) {
					lineStyle[s] = getLineProperty(workbook, (alignInfo == null ? HSSFCellStyle.ALIGN_CENTER : Short.parseShort(alignInfo[s])));
				}
				cell.setCellStyle(lineStyle[s]);
				Object value = map.get(cellFunction[s]);

                if (value != null) {
                	try{
                		cell.setCellValue(Double.parseDouble((value +"").replaceAll(",", "")));
                	}catch(Exception e){ //숫자변환시 오류생기면 값만 집어넣음
                		cell.setCellValue((value+""));
                	}
                } else {
                    cell.setCellValue("");
                }
            }
  		}
	}

	//컬럼 정렬방식 설정 right->right/left->left/그외->center
	private String[] setAlign(Map<String, Object> model) {
		if (model.get(EXCEL_ALIGN) != null) {
			// The names are replaced in place by POI alignment codes as strings, which callers
			// parse back with Short.parseShort; "right,x" becomes the codes for right and center.
			String[] alignInfo = ((String) model.get(EXCEL_ALIGN)).split(",");
			for (int i = 0; i < alignInfo.length; i++) {
				//오른쪽 정렬
				if (StringUtils.equals(alignInfo[i], "right")) {
					alignInfo[i] = String.valueOf(HSSFCellStyle.ALIGN_RIGHT);
				//왼쪽 정렬
				} else if (StringUtils.equals(alignInfo[i], "left")) {
					alignInfo[i] = String.valueOf(HSSFCellStyle.ALIGN_LEFT);
				//그외 정렬
				} else {
					alignInfo[i] = String.valueOf(HSSFCellStyle.ALIGN_CENTER);
				}
			}
			return alignInfo;
		} else {
			return null;
		}
	}

	//컬럼 width설정
	private void setSheetWidth(Map<String, Object> model, HSSFSheet sheet) {
		if (model.get(EXCEL_WIDTH) != null) {
			String[] widthArr = ((String) model.get(EXCEL_WIDTH)).split(",");
			// With "2,-1,3", columns 0, 1 and 2 get 4550, 2275 and 6825 units; "-1" gives the same
			// width as "1".
			for (int i = 0; i < widthArr.length; i++) {
				if (!StringUtils.equals(widthArr[i], "-1")) {
					sheet.setColumnWidth(i, BASIC_COLUMN_WIDTH * Integer.parseInt(widthArr[i]));
				} else {
					sheet.setColumnWidth(i, BASIC_COLUMN_WIDTH);
				}
			}
		}
	}

	//multiCell 사용 함수 - 각각의 컬럼위치에대한 header name설정(1row 이상 합쳐진 컬럼)
	private HashMap excelMultiCreateFile(String values) {

		try {
			String[] excelArr = values.split("//"); //excel 메타정보
			// Every segment except the last is a header row; the last lists data field names.
			Object[] cellTitle = new Object[excelArr.length-1];//셀header
			ArrayList<HeightExcel> mergeList = new ArrayList<HeightExcel>();//합치기 정보
			ArrayList<Integer> widthList = new ArrayList<Integer>(); //한 로우에서 가로로 합칠 중복 컬럼 위치

			for (int i = 0; i < cellTitle.length; i++) {
				//삽입
				String[] rowData = excelArr[i].trim().split(","); //셀마다 데이터
				cellTitle[i] = new String[rowData.length];
				String equalStr = "";

				for (int k = 0; k < rowData.length; k++) { //컬럼 뿌리기
					// equalStr starts as "", so a cell repeating the text to its left is blanked
					// and its index is queued in widthList for a horizontal merge.
					if (equalStr.equals(rowData[k])) { //중복제거
						((String[]) cellTitle[i])[k] = ""; //중복 셀은 비워둔다
						widthList.add(k);

						// A duplicate in the last column does not skip ahead, so the pending merge
						// is closed here; that cell then keeps its text.
						if(k != rowData.length - 1){
							continue;
						}
					}
					if(widthList.size() != 0){	//가로로 합칠 중복 컬럼이 있으면
						//중복 시작 바로 앞 컬럼까지 포함해서 합친다
						int firstValue = widthList.get(0);
						// Adding the cell before the first duplicate makes the merge start at the
						// original title. For "No,Name,Name,Age", widthList goes from [2] to
						// [2,1], giving a merge over columns 1 to 2 of this row.
						widthList.add(firstValue-1);
						int[] maxMinArr = maxMinValue(widthList);
						mergeList.add(new HeightExcel(i, i, (short)maxMinArr[1], (short)maxMinArr[0]));
					}

					widthList.clear();
					((String[]) cellTitle[i])[k] = rowData[k];
					//고친 데이터 복사(다음 for문을 위해)
					equalStr = rowData[k];
				}

			}

			Set<String> set = new HashSet<String>();
			ArrayList<String> heightList = new ArrayList<String>();

			//컬럼별로 아래에서 위로 같은 제목이 이어지는 셀 위치를 모은다
			for (int i = 0; i < ((String[])cellTitle[0]).length; i++) {

				String tmp = "";

				// Rows are walked from the bottom up. A non-empty title equal to the one below
				// adds both row positions, while blanks left by horizontal merging never match.
				for (int j = cellTitle.length-1; j >= 0; j--) {

					if(tmp.equals(((String[])cellTitle[j])[i]) && !tmp.equals("")) {

						set.add(i +"," + j);
						set.add(i +"," + (j + 1));

					} else {
						tmp = ((String[])cellTitle[j])[i];
					}
				}

				if(set.size() != 0){
					// Set.toString gives "[0,0, 0,1]", and stripping the brackets leaves "col,row"
					// pairs separated by ", ", which the next loop splits apart again.
					heightList.add(set.toString().substring(1, set.toString().length() - 1));
				}

				set.clear();
			}

			//세로 합치기 정보 생성
			for (int i = 0; i < heightList.size(); i++) {

				String[] str = heightList.get(i).split(", ");
				ArrayList<Integer> tmpList = new ArrayList<Integer>();

				for (int j = 0; j < str.length; j++) {
					// Keeps the row part of each "col,row" pair; the smallest and largest rows
					// become the vertical bounds.
					tmpList.add(Integer.parseInt(str[j].substring(str[j].indexOf(",") + 1)));
				}

				int[] maxMinArr = maxMinValue(tmpList);
				// All pairs in one entry share a column, so the first pair's column serves for the
				// whole rectangle.
				short s = Short.parseShort(str[0].substring(0, str[0].indexOf(",")));
				mergeList.add(new HeightExcel(maxMinArr[1], maxMinArr[0], s, s));
			}

			HashMap returnMap = new HashMap();
			returnMap.put(MULTI_MERGE_KEY, mergeList);
			returnMap.put(MULTI_CELL_KEY, cellTitle);

			return returnMap;

		} catch (Exception e) {
			// A parse failure, such as header rows with differing column counts, is thrown with
			// its cause.
			throw new IllegalArgumentException(values, e);
		}
	}

	private int[] maxMinValue(ArrayList<Integer> al){

		// The list must be non-empty, and the result is {max, min}. Both callers pass at least two
		// values.
		int max = al.get(0);
		int min = al.get(0);

		for (int i = 1; i < al.size(); i++) {
			if (max < al.get(i)) {
				max = al.get(i);
			}
			if (min > al.get(i)) {
				min = al.get(i);
			}
		}

		return new int[] { max, min };
	}

	//합치기 column obj
	public class HeightExcel {

		/**
		 * Inclusive bounds of one merged rectangle, passed to Region as rows and short columns.
		 */
		private int firstRow;
		private int lastRow;
		private short firstCol;
		private short lastCol;

		/**
		 * The constructor is private, so only ExcelView creates these rectangles.
		 */
		private HeightExcel(int firstRow, int lastRow, short firstCol, short lastCol) {
			this.firstRow = firstRow;
			this.lastRow = lastRow;
			this.firstCol = firstCol;
			this.lastCol = lastCol;
		}

		public int getFirstRow() {
			return firstRow;
		}

		public int getLastRow() {
			return lastRow;
		}

		public short getFirstCol() {
			return firstCol;
		}

		public short getLastCol() {
			return lastCol;
		}

	}

	/**
	 * obj를 map으로 변환한다. (변수명 -> 값)
	 * @param obj
	 * @return 변수명-값 map, 실패 시 null
	 */
    private Map convertObjectToMap(Object obj) {

        try {

			// Only fields declared on the runtime class are read; inherited fields are absent from
			// the map.
			Field[] fields = obj.getClass().getDeclaredFields();
			Map resultMap = new HashMap();

			for (int i = 0; i <= fields.length - 1; i++) {
				fields[i].setAccessible(true);
				resultMap.put(fields[i].getName(), fields[i].get(obj));
			}

			return resultMap;

        } catch (Exception e) {
            // On a reflection failure the caller receives null instead of a map.
            e.printStackTrace();
            return null;
        }
    }

	//엑셀Menu Style지정
	private HSSFCellStyle getMenuProperty(HSSFWorkbook workbook) {

	    // Header cells get a centered solid 25% grey fill and thin borders on all sides.
	    HSSFCellStyle style  = workbook.createCellStyle();
	    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
	    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
	    style.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
	    style.setBorderTop(HSSFCellStyle.BORDER_THIN);
	    style.setBorderRight(HSSFCellStyle.BORDER_THIN);
	    style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
	    style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
	    style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
	    return style;

	}

	//엑셀Line Style지정
	private HSSFCellStyle getLineProperty(HSSFWorkbook workbook, short align) {

	    HSSFCellStyle style  = workbook.createCellStyle();
	    style.setAlignment(align);
	    style.setBorderTop(HSSFCellStyle.BORDER_THIN);
	    style.setBorderRight(HSSFCellStyle.BORDER_THIN);
	    style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
	    style.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		// The built-in "0" format shows numeric cells as whole numbers, so a stored 12.5 displays
		// as 13; text cells are unaffected.
		style.setDataFormat(HSSFDataFormat.getBuiltinFormat("0"));

	    return style;
	}

}
