// Stand-in for the shop's sign-in service: puts a UserSession made of the request's parameters into the HTTP
// session, where SpringmvnNewController.getUserSession reads it. Registered from META-INF/spring.factories.
package stub;

import cn.com.qj.bff.core.auth.UserSession;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginStubController {

    @GetMapping("/web/stub/login.json")
    public UserSession login(HttpServletRequest request, UserSession userSession) {
        request.getSession().setAttribute(UserSession.SESSION_KEY, userSession);
        return userSession;
    }
}
