// Placeholder while the real class is out of the build (see the compiler excludes in pom.xml).
package services.singularity.securepass.view.activity;

public class HomeActivity extends BaseActivity {
}
