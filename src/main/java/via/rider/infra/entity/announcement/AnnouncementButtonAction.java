package via.rider.infra.entity.announcement;

/** What an announcement's button does: close it, open the mail app, or send the verification email again. */
public enum AnnouncementButtonAction {
    DISMISS,
    OPEN_MAIL,
    RESEND_EMAIL
}
