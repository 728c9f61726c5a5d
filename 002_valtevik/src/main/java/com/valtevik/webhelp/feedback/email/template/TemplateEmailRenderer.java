package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * Renders the emails of the provided event.
 * 
 * <ul>
 * <li>Uses Freemarker for processing the templates.</li>
 * </ul> 
 *
 * @param <T> Type of event to process.
 */
public class TemplateEmailRenderer<T extends FeedbackEvent> {
  
  /**
   * Logger 
   */
  private static final Logger logger = LoggerFactory.getLogger(TemplateEmailRenderer.class);
  
  /**
   * The configuration.
   */
  private Configuration configuration;
  
  /**
   * Path from which the email templates are loaded.
   */
  private String templatesPath;
  
  /**
   * The provider for all necessary information required by the template.
   */
  private TemplateParams<T> modelSource;
  
  /**
   * The event that should be rendered.
   */
  private T model;
  
  /**
   * Constructor.
   * 
   * @param modelSource The provider of the template parameters.
   * @param model The event that should be rendered.
   */
  public TemplateEmailRenderer(TemplateParams<T> modelSource, T model) {
    // Provider and event are fixed for this renderer; the same instance renders the mail for every
    // recipient of the event.
    this.modelSource = modelSource;
    this.model = model;
  }

  /**
   * Returns the subject of the email.
   * 
   * @return The subject.
   * 
   * @throws IOException when there is an error during the stream reading.
   * @throws TemplateException When an exception happened during the template processing.
   */
  public String renderBase() throws IOException, TemplateException {
    // The subject is rendered from the base model, with no recipient id, so it is the same for
    // every recipient.
    return processTemplate(TemplateUtils.subjectTemplateName(model), modelSource.basicParams(model));
  }
  
  /**
   * Processes the template which will be delivered in a plain text format.
   * 
   * @param recipientId The recipient id.
   * 
   * @return The plain text content.
   * 
   * @throws IOException when there is an error during the stream reading.
   * @throws TemplateException When an exception happened during the template processing.
   * @throws TokenGenerationException When the model cannot be created.
   */
  public String renderModel(Integer recipientId) throws IOException, TemplateException, TokenGenerationException {
    // The plain-text template name comes from TemplateUtils, while the HTML name comes from the
    // provider.
    return processTemplate(TemplateUtils.plainTextTemplateName(model), modelSource.templateParams(recipientId, model));
  }
  
  /**
   * Processes the template which will be delivered in an HTML format.
   * 
   * @param recipientId The recipient id.
   * 
   * @return The HTML template content.
   * 
   * @throws IOException When there is a read/write error.
   * @throws TemplateException When an exception happened during the template processing.
   * @throws TokenGenerationException When the model cannot be created.
   */
  public String renderFullModel(Integer recipientId) throws IOException, TemplateException, TokenGenerationException {
    return processTemplate(modelSource.htmlTemplateName(model), modelSource.extendedParams(recipientId, model));
  }
  
  /**
   * Returns the recipients of the rendered email.
   * 
   * @return The recipients.
   */
  public Set<Recipient> getRecipients() {
    return modelSource.recipients(model);
  }
  
  /**
   * Returns the sender of the rendered email.
   * @return The sender email.
   */
  public String getSenderEmail() {
    return modelSource.getSenderEmail(model);
  }
  
  /**
   * Sets the path from which the email templates are loaded.
   * @param templatesPath The templates path.
   */
  public void setTemplatesPath(String templatesPath) {
    // Read only when the configuration is first built; setting it after the first render does not
    // change where templates are loaded from.
    this.templatesPath = templatesPath;
  }

  /**
   * Processes the passed Freemarker template with the provided parameters.
   * 
   * @param template The template name.
   * @param params Parameters used by the template processor to replace the placeholders from the
   * email templates.
   * 
   * @return The processed template content, or <code>null</code> if the template cannot be read.
   * 
   * @throws IOException If the configuration cannot be created.
   * @throws TemplateException Error when processing the template.
   */
  private String processTemplate(String template, Map<String, ?> params) throws IOException,
      TemplateException {
    // Built on first use and reused for all later renders of this instance.
    Configuration fcfg = getConfiguration();
    
    // Stays null when the template cannot be loaded, so callers get null instead of an
    // IOException.
    String content = null;
    try {
      Template freeMarkTemplate = fcfg.getTemplate(template);
      content = FreeMarkerTemplateUtils.processTemplateIntoString(freeMarkTemplate,
          params);
      
      // Remove the 'AI Assistant Threads' paragraph when the recipient is not an organization admin.
      Object isOrganizationAdmin = params.get("isOrganizationAdmin");
      // Only an explicit Boolean false removes the paragraph; a missing key or a non-Boolean value
      // leaves the content unchanged.
      if (isOrganizationAdmin instanceof Boolean && !(boolean)isOrganizationAdmin) {
        // Matches a paragraph holding one link with that exact text, ignoring case. [^<] keeps a
        // match from spanning other tags, so a paragraph with more markup is left in place.
        Pattern wrappedParagraphPattern = Pattern.compile(
          "<p[^>]*>[^<]*?<a[^>]*?>\\s*AI Assistant Threads\\s*</a>[^<]*?</p>",
          Pattern.CASE_INSENSITIVE | Pattern.DOTALL
        );

        Matcher matcher = wrappedParagraphPattern.matcher(content);
        // Every matching paragraph is removed, not just the first.
        content = matcher.replaceAll("");
      }
    } catch (IOException e) {
      // Only IOException is caught here, for example a missing template; a TemplateException from
      // processing still reaches the caller.
      logger.warn("Cannot instantiate template with name: {}. templatesPath: {}", template, templatesPath, e);
    }
    
    return content;
  }
  
  /**
   * @return The FreeMarker configuration.
   * 
   * @throws IOException When read from the template definition file failed.
   * @throws TemplateException When the configuration cannot be created.
   */
  private Configuration getConfiguration() throws IOException, TemplateException {
    // Built once; later calls return the same configuration even if templatesPath has changed.
    if (configuration == null) {
      if (logger.isDebugEnabled()) {
        logger.debug("Feedback email templates path: {}", templatesPath);
      }
      
      if (templatesPath == null) {
        // The default is written back to the field, so later log messages show the path that was
        // actually used.
        templatesPath = "classpath:/email-templates";
      }
      
      // Load the templates from the given path if specified.
      FreeMarkerConfigurationFactory factory = new FreeMarkerConfigurationFactory();
      // The configured path is searched first, then classpath:templates/, so a template there is
      // used only when the first path lacks it.
      factory.setTemplateLoaderPaths(new String[] {templatesPath, "classpath:templates/"});
      
      configuration = factory.createConfiguration();
    }
    return configuration;
  }
}
