/*
 * Gives each controller test a Spring Boot context driven through MockMvc, wired to one backend
 * HTTP server and one temporary file directory that the static initializer creates once per JVM.
 * The initializer sets laser.files as soon as the class loads, before the context starts.
 * backend() then points laser.router.url at the server's port, so both exist before the context is
 * built. Tests build a session with signIn, post forms with call, and read workbooks written under
 * the tenant folder with sheet. Because the server and directory are static, every subclass shares
 * their data, so the tests keep apart by signing in with distinct user codes.
 */
package cn.com.qj.bff;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.qj.bff.core.auth.UserSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import stub.BackendStub;

/**
 * The real controllers through MockMvc, against the backend stand-in started in this JVM on a free port.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class BffTestSupport {

    /**
     * One shared mapper, used only to parse response bodies in call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The folder 00000000 inside the temp directory, matching the tenant code signIn puts in the
     * session; sheet looks for workbooks here.
     */
    private static final Path FILES;

    /**
     * Started once in the static block; its port feeds laser.router.url.
     */
    private static final HttpServer BACKEND;

    static {
        try {
            Path files = Files.createTempDirectory("laser-files");
            // A system property, so the application context, which is created after this class
            // loads, can pick the directory up.
            System.setProperty("laser.files", files.toString());
            // Only resolved here, not created: until something writes into it, Files.list in
            // sheet(null) throws NoSuchFileException.
            FILES = files.resolve("00000000");
            BACKEND = BackendStub.start(0);
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so the failure is wrapped; it
            // stops the class from loading and no subclass test runs.
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    protected MockMvc mockMvc;

    /**
     * Called while the context is created, after the static block has run, so BACKEND is already
     * bound when the router url is built.
     */
    @DynamicPropertySource
    static void backend(DynamicPropertyRegistry registry) {
        registry.add("laser.router.url", () -> "http://127.0.0.1:" + BACKEND.getAddress().getPort() + "/laser");
    }

    /** a session signed in as user "u-<buyer>" of the buyer company, tenant 00000000, channel CH01, seller M001 */
    protected static MockHttpSession signIn(String userPcode) {
        UserSession userSession = new UserSession();
        // The u- prefix makes userCode differ from userPcode; the export tests check fileOwner
        // against this value, e.g. u-F006.
        userSession.setUserCode("u-" + userPcode);
        userSession.setUserPcode(userPcode);
        userSession.setTenantCode("00000000");
        userSession.setChannelCode("CH01");
        userSession.setMemberCcode("M001");
        MockHttpSession session = new MockHttpSession();
        // Controllers find the signed-in user under this key; a call with a null session has no
        // such attribute and takes the not-signed-in paths.
        session.setAttribute(UserSession.SESSION_KEY, userSession);
        return session;
    }

    /** posts the form to the url, with the session when given; the JSON answer, null when empty */
    protected JsonNode call(MockHttpSession session, String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        if (null != session) {
            request.session(session);
        }
        // params are name/value pairs read two at a time; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Any status other than 200 fails the test here, so error cases are asserted through
        // fields such as errorCode or msg in a 200 body; UTF-8 decoding keeps the Chinese messages
        // comparable.
        String body = mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(UTF_8);
        // getRefundForBuy with an empty refundId is one call that answers with an empty body.
        return body.isEmpty() ? null : MAPPER.readTree(body);
    }

    /** the rows of the file that fm.file.saveFile wrote last, or under the fileUrl given, as texts */
    protected static List<List<String>> sheet(String fileUrl) throws IOException {
        Path path;
        if (null == fileUrl) {
            try (Stream<Path> files = Files.list(FILES)) {
                // Files.list gives no order, so the newest workbook is the one with the largest
                // numeric name, e.g. 12.xls over 9.xls; orElseThrow fails when the folder is
                // empty.
                path = files.max((a, b) -> Integer.compare(fileId(a), fileId(b))).orElseThrow();
            }
        } else {
            // Only the last path segment of the url is kept, e.g. .../00000000/7.xls resolves to
            // 7.xls in FILES.
            path = FILES.resolve(fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
        }
        List<List<String>> rows = new ArrayList<>();
        try (InputStream in = Files.newInputStream(path); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            // Only the first sheet is read.
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    // POI's getStringCellValue throws on a numeric cell, so every cell must be
                    // written as text; asserts therefore compare amounts such as 12.5 as strings.
                    cells.add(cell.getStringCellValue());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /**
     * Expects names of the form <integer>.xls; any other file in the folder makes parseInt throw
     * NumberFormatException and breaks sheet(null).
     */
    private static int fileId(Path path) {
        return Integer.parseInt(path.getFileName().toString().replace(".xls", ""));
    }
}
