package s1;

public interface e_2 {
  m_2 a(String backendName);
}
