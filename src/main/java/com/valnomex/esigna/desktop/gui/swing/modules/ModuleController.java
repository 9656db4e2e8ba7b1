/*
 * Links the modules command to the modules view and offers a demo entry point. The constructor
 * registers a command-class-to-view-class pair by class name. main builds view and UI parameters,
 * attaches a list of sample beans as view data, wraps them in a ModuleCommand and passes it to
 * request on a new controller.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateBean;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ModuleController extends Controller {

    /**
     * The pair is registered as fully qualified class-name strings, so renaming or moving
     * ModuleCommand or ModuleView changes what is registered here.
     */
    public ModuleController() {
        // MAP the command with view
        registerView(ModuleCommand.class.getName(), ModuleView.class.getName());
    }

    /**
     * Demo launcher: the font is the look-and-feel default label font derived at 14 points, and
     * the colors and Spanish locale are fixed.
     */
    public static void main(String[] args) {
        UIDefaults uid = UIManager.getDefaults();
        Font defaultFont = uid.getFont("Label.font");

        ModuleCommand cmd = new ModuleCommand();
        ViewParameters vp = new ViewParameters();
        vp.setShowTitle(true);
        UIParameters uiparams = new UIParameters();
        uiparams.setLanguage(new Locale("es"));
        uiparams.setFont(defaultFont.deriveFont(14.0f));
        uiparams.setBackgroundColor(Color.RED);
        uiparams.setForegroundColor(Color.WHITE);
        uiparams.setContainerColor(Color.WHITE);
        vp.setUiparams(uiparams);

        List<CertificateBean> certs = new ArrayList<CertificateBean>();
        // Fills the view data with 100 identical sample entries; both dates are the current time
        // rendered by Date.toString.
        for (int i = 0; i < 100; i++) {
            CertificateBean cb = new CertificateBean();
            cb.setRepositoryImg("windows");
            cb.setCommonName("Usuprueba");
            cb.setIssuerName("Issuer");
            cb.setSubjectName("Usuario De Prueba");
            cb.setNotAfter(new Date().toString());
            cb.setNotBefore(new Date().toString());
            certs.add(cb);
        }

        vp.setViewData(certs);
        cmd.setParams(vp);

        // The parameters travel inside the command, so setParams has to run before request.
        ModuleController c = new ModuleController();
        c.request(cmd);
    }
}
