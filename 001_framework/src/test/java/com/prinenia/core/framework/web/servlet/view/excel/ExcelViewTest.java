/*
 * Renders ExcelView into a mock response, parses the bytes back as an .xls workbook and checks its
 * first sheet: header titles, cell values and types, column widths, alignment, merged header
 * cells, the download file name and large exports. EXCEL_DATA gives column keys and titles,
 * EXCEL_VALUE the rows as maps or beans, and EXCEL_WIDTH and EXCEL_ALIGN optional per-column
 * settings.
 */
package com.prinenia.core.framework.web.servlet.view.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExcelViewTest {

	public static class Person {
		private String type;
		private String lastNm;
		private String firstNm;

		Person(String type, String lastNm, String firstNm) {
			this.type = type;
			this.lastNm = lastNm;
			this.firstNm = firstNm;
		}
	}

	private MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * Writes into the shared response field, so a second render in the same test needs a new
	 * response first, as the large-export test does.
	 */
	private HSSFSheet render(Map<String, Object> model) throws Exception {
		new ExcelView().render(model, new MockHttpServletRequest(), response);
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	/**
	 * Map keys are the column keys named in EXCEL_DATA, so each value lands in the column with
	 * that key.
	 */
	private static Map<String, Object> row(String userNm, String age, String memo) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("userNm", userNm);
		row.put("age", age);
		row.put("memo", memo);
		return row;
	}

	@Test
	public void singleRowHeaderWithWidthAlignAndNumbers() throws Exception {
		Map<String, Object> model = new HashMap<String, Object>();
		// Single header row: columns are split by // and each holds key,title, giving Name, Age
		// and Memo in columns A to C.
		model.put(ExcelView.EXCEL_DATA, "userNm,Name//age,Age//memo,Memo");
		// Expected: the string 1,234 becomes a numeric cell holding 1234, and the null memo
		// becomes an empty string cell.
		model.put(ExcelView.EXCEL_VALUE, Arrays.asList(row("Kim", "1,234", null), row("Lee", "12", "text")));
		// Widths as asserted below: 2 gives 4550, -1 gives 2275 and 3 gives 6825, that is 2275 per
		// unit with -1 treated like 1.
		model.put(ExcelView.EXCEL_WIDTH, "2,-1,3");
		model.put(ExcelView.EXCEL_ALIGN, "left,right,center");
		HSSFSheet sheet = render(model);

		String disposition = response.getHeader("Content-Disposition");
		// The file name is digits followed by E and .xls, and the sheet carries the same name
		// without the extension.
		assertTrue(disposition, disposition.matches("Attachment; Filename=\\d+E\\.xls"));
		assertEquals(disposition.substring("Attachment; Filename=".length()), sheet.getSheetName() + ".xls");

		HSSFRow header = sheet.getRow(0);
		assertEquals("Name", header.getCell(0).getStringCellValue());
		assertEquals("Memo", header.getCell(2).getStringCellValue());
		assertEquals(3, sheet.getLastRowNum() + 1);

		HSSFRow first = sheet.getRow(1);
		assertEquals("Kim", first.getCell(0).getStringCellValue());
		assertEquals(Cell.CELL_TYPE_NUMERIC, first.getCell(1).getCellType());
		assertEquals(1234d, first.getCell(1).getNumericCellValue(), 0);
		assertEquals("", first.getCell(2).getStringCellValue());
		assertEquals("text", sheet.getRow(2).getCell(2).getStringCellValue());

		assertEquals(4550, sheet.getColumnWidth(0));
		assertEquals(2275, sheet.getColumnWidth(1));
		assertEquals(6825, sheet.getColumnWidth(2));
		assertEquals(HSSFCellStyle.ALIGN_LEFT, first.getCell(0).getCellStyle().getAlignment());
		assertEquals(HSSFCellStyle.ALIGN_RIGHT, first.getCell(1).getCellStyle().getAlignment());
		assertEquals(HSSFCellStyle.ALIGN_CENTER, first.getCell(2).getCellStyle().getAlignment());
	}

	@Test
	public void multiRowHeaderMergesRepeatedTitles() throws Exception {
		Map<String, Object> model = new HashMap<String, Object>();
		// 1행: 구분 | 이름(2칸), 2행: 구분(세로 합침) | 성 | 명
		model.put(ExcelView.EXCEL_DATA, "구분,이름,이름, //구분,성,명, //type,lastNm,firstNm");
		List<Object> rows = new ArrayList<Object>();
		rows.add(new Person("A", "Hong", "Gildong"));
		rows.add(new Person("B", "Kim", "Cheolsu"));
		model.put(ExcelView.EXCEL_VALUE, rows);
		HSSFSheet sheet = render(model);

		assertEquals("구분", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("이름", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("명", sheet.getRow(1).getCell(2).getStringCellValue());

		// Region strings go into a set so the check does not depend on the order of the merges.
		Set<String> merged = new HashSet<String>();
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			merged.add(sheet.getMergedRegion(i).formatAsString());
		}
		// 가로: 1행 이름 B1:C1, 세로: 구분 A1:A2
		assertEquals(new HashSet<String>(Arrays.asList("B1:C1", "A1:A2")), merged);

		HSSFRow data = sheet.getRow(2);
		assertEquals("A", data.getCell(0).getStringCellValue());
		assertEquals("Hong", data.getCell(1).getStringCellValue());
		assertEquals("Gildong", data.getCell(2).getStringCellValue());
		assertEquals("Cheolsu", sheet.getRow(3).getCell(2).getStringCellValue());
	}

	@Test
	public void largeExportsShareStylesAndUseAllRows() throws Exception {
		List<Object> rows = new ArrayList<Object>();
		// 4100 rows is more than the roughly 4000 cell styles an .xls workbook allows, so this
		// passes only if styles are shared rather than made per row.
		for (int i = 0; i < 4100; i++) {
			rows.add(row("Kim" + i, null, null));
		}
		Map<String, Object> model = new HashMap<String, Object>();
		model.put(ExcelView.EXCEL_DATA, "userNm,Name");
		model.put(ExcelView.EXCEL_VALUE, rows);
		// Row 4100 is the last data row, since the header takes row 0.
		assertEquals("Kim4099", render(model).getRow(4100).getCell(0).getStringCellValue());

		rows.clear();
		// 32800 rows goes past 32767, the largest short, so rows beyond that range must still be
		// written.
		for (int i = 0; i < 32800; i++) {
			rows.add(new Person("T" + i, null, null));
		}
		// Multi-row format with a single column: one title row, then the key row.
		model.put(ExcelView.EXCEL_DATA, "구분, //type");
		response = new MockHttpServletResponse();
		assertEquals("T32799", render(model).getRow(32800).getCell(0).getStringCellValue());
	}
}
